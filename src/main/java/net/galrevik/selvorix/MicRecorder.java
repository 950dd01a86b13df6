/*
 * Records 16 kHz 16-bit mono microphone audio on its own thread and posts each read buffer to the
 * handler until finishAt passes or stop clears it. Buffers rotate through a fixed pool of
 * BUFF_COUNT arrays, so a posted array is refilled after 16 later reads and the receiver must
 * consume it before then. finishAt is volatile, so setFinishAt and stop called from another thread
 * take effect at the loop's next time check.
 */
package net.galrevik.selvorix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

class MicRecorder implements Runnable {

	private final int BUFF_COUNT	= 16;
	private Handler		handler;
	private AudioRecord	audRecord;
	private volatile long	finishAt;
	
	public MicRecorder(Handler h) {
		handler = h;
		finishAt = 0;
		audRecord = null;
	}
	
	public void setFinishAt(long fin) {
		finishAt = fin;
	}
	
	public void stop() {
		finishAt = 0;
	}
	
	// handler messages: 1 - ended, 2 - started, 3 - data, 4 - error
	public void run() {
		
		try
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			int minBufSize = AudioRecord.getMinBufferSize(16000,
					APILevel5.getAudioChannelInCfg(),
					AudioFormat.ENCODING_PCM_16BIT);
			// Either error code means the device rejects 16 kHz mono 16-bit input, which is
			// reported as message 4.
			if( minBufSize == AudioRecord.ERROR_BAD_VALUE || minBufSize == AudioRecord.ERROR )
			{
				handler.sendMessage(handler.obtainMessage(4));
				return;
			}
			
			byte[][] buffer = new byte[BUFF_COUNT][minBufSize];
			audRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					16000,
					APILevel5.getAudioChannelInCfg(), 
					AudioFormat.ENCODING_PCM_16BIT,
					minBufSize);
			if( audRecord.getState() != AudioRecord.STATE_INITIALIZED )
			{
				audRecord = null;
				handler.sendMessage(handler.obtainMessage(4));
				return;
			}
			audRecord.startRecording();
			
			// just to be sure, we need to break it at some point
			if( finishAt == 0 )
				finishAt = System.currentTimeMillis() + 10000;
			
			handler.sendMessage(handler.obtainMessage(2));
			int p = 0;
			while( System.currentTimeMillis() < finishAt )
			{
				int size = audRecord.read(buffer[p], 0, buffer[p].length);
				if( size == AudioRecord.ERROR_BAD_VALUE || size == AudioRecord.ERROR_INVALID_OPERATION )
				{
					// the failure path below releases the recorder
					throw new IllegalStateException("read " + size);
				}
				handler.sendMessage(handler.obtainMessage(3, buffer[p]));
				p++;
				p = p % BUFF_COUNT;
			}
			audRecord.stop();
			finishAt = 0;
			// Message 1 is posted before release, so the handler can see the end while the
			// recorder is still being freed.
			handler.sendMessage(handler.obtainMessage(1));
			audRecord.release();
			audRecord = null;
		}
		catch (Exception ex)
		{
			finishAt = 0;
			if( audRecord != null ) {
				audRecord.release();
				audRecord = null;
			}
			handler.sendMessage(handler.obtainMessage(4));
		}
	}
	
}
