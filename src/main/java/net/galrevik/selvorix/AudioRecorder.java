/*
 * Records 16 kHz mono 16-bit audio from the microphone on its own thread and reports through the
 * handler: message 2 when recording starts, 3 with each filled buffer, 1 when it ends normally and
 * 4 on any failure. Recording runs until stopTime, an absolute wall-clock time in ms that defaults
 * to 10 s after the start when still 0; cancel and setStopTime may change it from another thread
 * while the loop runs.
 */
package net.galrevik.selvorix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

class AudioRecorder implements Runnable
{
    private AudioRecord recorder;
    private volatile long stopTime;
    private Handler handler;
    /**
     * A buffer sent with message 3 is overwritten 16 reads later, so the receiver must finish with
     * it before then.
     */
    private final int bufferCount = 16;

    public AudioRecorder(Handler h) {
        handler = h;
        stopTime = 0;
        recorder = null;
    }

    public void cancel()
    {
        // A stop time of now ends the loop at its next check; unlike zero, run() does not replace
        // it with the 10 s default.
        stopTime = System.currentTimeMillis();
    }

    public void setStopTime(long t)
    {
        stopTime = t;
    }

    @Override
    public void run()
    {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            int len = AudioRecord.getMinBufferSize(16000, SystemHelper.getAudioChannelConfig(), AudioFormat.ENCODING_PCM_16BIT);
            // These are AudioRecord.ERROR and ERROR_BAD_VALUE, returned when the device cannot
            // record with these parameters.
            if (len == -1 || len == -2) {
                handler.sendMessage(handler.obtainMessage(4));
                return;
            }

            byte[][] buffers = new byte[bufferCount][len];
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, SystemHelper.getAudioChannelConfig(), AudioFormat.ENCODING_PCM_16BIT, len);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder = null;
                handler.sendMessage(handler.obtainMessage(4));
                return;
            }
            recorder.startRecording();
            // Zero means no stop time was set before recording began, so recording lasts 10 s.
            if (stopTime == 0) stopTime = System.currentTimeMillis() + 10000;

            handler.sendMessage(handler.obtainMessage(2));
            // buffers are reused round-robin, each one is handed to the handler as a frame
            for (int idx = 0; System.currentTimeMillis() < stopTime; idx = (idx+1) % bufferCount) {
                int numBytes = recorder.read(buffers[idx], 0, buffers[idx].length);
                if (numBytes == AudioRecord.ERROR_INVALID_OPERATION || numBytes == AudioRecord.ERROR_BAD_VALUE) {
                    // the failure path below releases the recorder and resets the stop time
                    throw new IllegalStateException("read " + numBytes);
                }
                handler.sendMessage(handler.obtainMessage(3, buffers[idx]));
            }

            recorder.stop();
            // Reset so that a later run on the same instance again defaults to 10 s.
            stopTime = 0;
            handler.sendMessage(handler.obtainMessage(1));
            recorder.release();
            recorder = null;
        }
        catch (Exception ex) {
            stopTime = 0;
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            handler.sendMessage(handler.obtainMessage(4));
        }
    }
}
