package net.galrevik.selvorix;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    
    final SelvoRix guide;
    
    PlayerErrorListener(SelvoRix guide) {
        this.guide = guide;
    }

    @Override
    public boolean onError(MediaPlayer p, int arg1, int arg2) {
        SelvoRix.logSound("*** player error " + arg1 + "/" + arg2);
        // Resets the player and frees the busy flag so later sounds are not blocked.
        p.reset();
        SelvoRix.playerBusy = false;
        return false;
    }
}
