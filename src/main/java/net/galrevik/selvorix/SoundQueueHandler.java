/*
 * Runs SelvoRix.playSoundQueue away from the handler's thread: any message, whatever its what,
 * starts a SoundQueueRunnable on a new thread.
 */
package net.galrevik.selvorix;

import android.os.Handler;
import android.os.Message;

class SoundQueueHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // Every message starts a new background thread, so repeated messages start several
        // threads.
        new Thread(new SoundQueueRunnable(this)).start();
    }
}
