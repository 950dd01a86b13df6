/*
 * Plays queued PCM clips on its own thread: enqueue adds byte arrays, and run takes them one at a
 * time and streams them to a single AudioTrack. Each clip starts with a 12-byte little-endian
 * header of data length, sample rate and bits per sample, and the first clip that opens the track
 * fixes its format. The loop ends on stop, after 5 s without a clip, or on a write error, then
 * lets the tail play out and posts message 1 carrying this player to the handler. The buffers and
 * lock monitors are always nested in that order.
 */
package net.galrevik.selvorix;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;

import java.util.Vector;

class AudioPlayer implements Runnable
{
    private AudioTrack track;
    /**
     * Estimated wall-clock time in ms at which the audio written so far finishes playing.
     */
    private long lastWriteTime;
    private final Vector buffers;
    private final Object lock;
    /**
     * Kept equal to the size of buffers, and changed only while both monitors are held, so the
     * wait can be skipped when a clip is queued.
     */
    private int pendingCount;
    private boolean stopped;
    private Handler handler;

    AudioPlayer(Handler h) {
        handler = h;
        lock = new Object();
        pendingCount = 0;
        stopped = false;
        track = null;
        lastWriteTime = 0;
        buffers = new Vector();
    }

    /**
     * Unless stopped, returns a queued buffer at once. Otherwise it waits once, up to timeout ms,
     * for enqueue or stop to notify. Null means stopped or still empty.
     */
    private byte[] waitForBuffer(long timeout)
    {
        // Once stopped, no queued clip is returned, so clips still in the queue are dropped rather
        // than played.
        byte[] buf = stopped ? null : takeBuffer();
        if (buf != null) return buf;
        try {
            synchronized(lock) {
                if (stopped) return null;
                // A single wait with no loop: a notify, a timeout or a spurious wakeup all fall
                // through to one more take attempt, which may return null.
                if (pendingCount == 0) lock.wait(timeout);
            }
        } catch (Exception ex) { }
        return takeBuffer();
    }

    public void stop()
    {
        synchronized(lock) {
            stopped = true;
            lock.notify();
        }
    }

    public void enqueue(byte[] data)
    {
        // Clips arriving after stop are discarded.
        if (data == null || stopped) return;
        synchronized (buffers) {
            buffers.add(data);
            synchronized (lock) {
                ++pendingCount;
                lock.notify();
            }
        }
    }

    public byte[] takeBuffer()
    {
        byte[] buf = null;
        synchronized(buffers) {
            if ( ! buffers.isEmpty()) {
                buf = (byte[]) buffers.remove(0);
                synchronized(lock) {
                    --pendingCount;
                }
            }
        }
        return buf;
    }

    @Override
    public void run()
    {
        int prevSamplingRate = 0;
        int prevBitDepth = 0;
        int len = 0;

        for (;;) {
            byte[] buf = waitForBuffer(5000);
            if (buf == null) break;

            // 12-byte header: data length, sample rate, bits per sample; PCM data follows
            int fileSize = SelvoRix.readIntLe(buf,0);
            int samplingRate = SelvoRix.readIntLe(buf,4);
            int bitDepth = SelvoRix.readIntLe(buf,8);

            try {
                if (track == null) {
                    int bitMode = 0;
                    switch (bitDepth) {
                        case 8 : bitMode = AudioFormat.ENCODING_PCM_8BIT; break;
                        case 16: bitMode = AudioFormat.ENCODING_PCM_16BIT; break;
                    }
                    len = AudioTrack.getMinBufferSize(samplingRate, SystemHelper.getOutputChannelConfig(), bitMode);
                    track = Api26Helper.createAudioTrack(SelvoRix.audioStream, samplingRate, SystemHelper.getOutputChannelConfig(), bitMode, len, AudioTrack.MODE_STREAM);
                    // Polls the state up to 20 times with a 50 ms sleep after each check, about 1
                    // s in all.
                    for (int retries = 20; --retries >= 0 && track.getState() != AudioTrack.STATE_INITIALIZED; SelvoRix.sleepQuietly(50)) ;
                    // An uninitialized track is released and the clip dropped; the next clip tries
                    // to open a track again.
                    if (track.getState() != AudioTrack.STATE_INITIALIZED) { track.release(); track = null; prevBitDepth = bitDepth; prevSamplingRate = samplingRate; continue; }
                    track.play();
                    lastWriteTime = System.currentTimeMillis();
                    prevSamplingRate = samplingRate;
                    prevBitDepth = bitDepth;
                }
                else if (samplingRate != prevSamplingRate || bitDepth != prevBitDepth) {
                    // With a track open, a clip whose rate or depth differs from the first clip's
                    // is skipped, since the track cannot change format.
                    continue;
                }
                // Adds the clip's length in ms, treating 16-bit data as 2 bytes per mono sample:
                // 32000 bytes at 16 bits and 16000 Hz add 16000*1000/16000 = 1000 ms.
                lastWriteTime += ((long)(((bitDepth==16 ? fileSize/2 : fileSize)*1000)/samplingRate));
                // Data after the header is written in chunks of the minimum buffer size: 10000
                // bytes with len 4096 give two full chunks and a 1808-byte remainder.
                int frames = fileSize / len;
                for (int i = 0; i < frames; ++i) {
                    track.write(buf,12+len*i,len);
                }
                int remaining = fileSize % len;
                if (remaining > 0) {
                    track.write(buf,12+len*frames,remaining);
                }
            }
            catch (Exception ex) {
                break;
            }
        }

        if (track != null) {
            // Waits until the estimated end plus 500 ms so the last clip is heard before the track
            // stops.
            long delay = lastWriteTime + 500 - System.currentTimeMillis();
            if (delay > 0) SelvoRix.sleepQuietly(delay);
            try {
                if (track.getState() == AudioTrack.STATE_INITIALIZED) track.stop();
                track.release();
            } catch (Exception ex) { }
            track = null;
        }
        // Posted on every exit path, including when no track was ever opened.
        handler.sendMessage(handler.obtainMessage(1,this));
    }
}
