/*
 * A message with what 1 naming a player clears the shared SelvoRix.audioPlayer; if another player
 * has since been stored there, the equals check leaves that one in place.
 */
package net.galrevik.selvorix;

import android.os.Handler;
import android.os.Message;

class SoundPlayerHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // Clears audioPlayer only when what is 1 and obj equals that player.
        if ((msg.what == 1) && (SelvoRix.audioPlayer != null) && (SelvoRix.audioPlayer.equals(msg.obj))) {
            SelvoRix.audioPlayer = null;
        }
    }
}
