package net.galrevik.selvorix;

import android.os.Handler;
import android.os.Message;

class ClearPendingHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // Clears audioWriter only when what is 1 and obj equals that writer.
        if ((msg.what == 1) && (SelvoRix.audioPlayer != null) && (SelvoRix.audioPlayer.equals(msg.obj))) {
            SelvoRix.audioPlayer = null;
        }
    }
}
