/*
 * Passes each message handled on this handler's thread to SelvoRix.handleSoundCommand, with what
 * as the command and obj as its data.
 */
package net.galrevik.selvorix;

import android.os.Handler;
import android.os.Message;

class RecorderHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // obj must be a byte array or null, or the cast throws ClassCastException.
        SelvoRix.handleSoundCommand(msg.what, (byte[]) msg.obj);
    }
}
