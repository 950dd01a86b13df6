/*
 * Plays queued sound blocks on its own thread. Each block holds a 12-byte header (payload size,
 * sample rate, bits per sample) followed by PCM bytes, and run streams the blocks into a mono
 * AudioTrack. The data vector and lockCounter track the queued blocks, so waitForData can sleep
 * until addData or thatsIt notifies it. The loop ends after thatsIt empties the queue, after five
 * seconds with no data, or on an error. It then waits out the remaining playback, releases the
 * track and posts DONE to the handler.
 */
package net.galrevik.selvorix;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;

import java.util.Vector;

class LibSoundPlayer implements Runnable {

	public static final int DONE = 1;
	
	private Handler 		doneHnd;
	private AudioTrack		track;
	private Object			lock;
	/**
	 * Once this is set, addData drops new blocks, but blocks already queued still play before the
	 * loop ends.
	 */
	private boolean			thatsAll;
	private Vector<byte[]>	data;
	/**
	 * Estimated wall-clock time at which the last written sample finishes playing.
	 */
	private long			finishAt;
	/**
	 * Mirrors the queue size under lock, so waitForData skips waiting when a block arrived before
	 * it took the lock.
	 */
	private int				lockCounter;
	
	LibSoundPlayer(Handler hnd) {
		doneHnd = hnd;
		lock = new Object();
		lockCounter = 0;
		thatsAll = false;
		track = null;
		finishAt = 0;
		data = new Vector<byte[]>();
	}
	
	public void thatsIt() {
		synchronized (lock) {
			thatsAll = true;
			lock.notify();
		}
	}
	
	public void addData(byte[] snd) {
		if( snd != null && !thatsAll ) {
			synchronized (data) {
				data.add(snd);
				synchronized (lock) {
					lockCounter++;
					lock.notify();
				}
			}
		}
	}
	
	public byte[] getData() {
		byte[] snd = null;
		synchronized (data) {
			if( !data.isEmpty() ) {
				snd = data.remove(0);
				synchronized (lock) {
					lockCounter--;
				}
			}
		}
		return snd;
	}
	
	private byte[] waitForData(long timeout) {
		byte[] snd = getData();
		if( snd == null ) {
			try {
				synchronized (lock) {
					if( thatsAll )
						return null;
					if( lockCounter == 0 )
						lock.wait(timeout);
				}
			}
			catch (Exception e) {}
			snd = getData();
		}
		return snd;
	}
	
	@Override
	public void run()
	{
		byte[]	snd;
		int		size;
		int		rate = 0;
		int		bits = 0;
		int		curRate = 0;
		int		curBits = 0;
		int 	p = 0;
		int		minSize = 0;
		
		while( true )
		{
			snd = waitForData(5000);
			if( snd == null )
				break;
			size = SelvoRix.readIntLe(snd, 0);
			rate = SelvoRix.readIntLe(snd, 4);
			bits = SelvoRix.readIntLe(snd, 8);
			
			// create new audio track?
			try {
				if( track == null ) {
					curBits = bits;
					switch( bits ) {
					case 8:		p = AudioFormat.ENCODING_PCM_8BIT;	break;
					case 16:	p = AudioFormat.ENCODING_PCM_16BIT;	 break;
					default:	p = 0;	break;
					}
					curRate = rate;
					
					// create new track
					minSize = AudioTrack.getMinBufferSize(
							rate,
							APILevel5.getAudioChannelOutCfg(),
							p);
					track = new AudioTrack(
							SelvoRix.audioStream,
							rate,
							APILevel5.getAudioChannelOutCfg(),
							p,
							minSize,
							AudioTrack.MODE_STREAM);
					// short pause before starting playback
					SelvoRix.sleepQuietly(250);
					track.play();
					finishAt = System.currentTimeMillis();
				} else if( rate != curRate || bits != curBits ) {
					// data in another format than the track is skipped
					continue;
				}
				// Adds the block's duration, e.g. 32000 bytes of 16-bit audio at 16000 Hz is 16000
				// samples, or 1000 ms.
				finishAt += (bits == 16 ? size / 2 : size) * 1000 / rate;
				
				// write data in buffer sized chunks at a time
				int count = size / minSize;
				for( int jj = 0; jj < count; jj++ ) {
					track.write(snd, 12 + jj * minSize, minSize);
				}
				size = size % minSize;
				if( size > 0 )
					track.write(snd, 12 + count * minSize, size);
			}
			catch (Exception ex) {
				break;
			}
		}
		
		if( track != null ) {
			long dt = 500 + finishAt - System.currentTimeMillis();
			if( dt > 0 )
				SelvoRix.sleepQuietly(dt);
			track.stop();
			track.release();
			track = null;
		}
		doneHnd.sendMessage(doneHnd.obtainMessage(DONE, this));
	}
}
