/*
 * MediaPlayer error handler: it logs the what/extra pair, resets the player and clears playerBusy
 * so another sound can start.
 */
package net.galrevik.selvorix;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    
    final SelvoRix guide;
    
    PlayerErrorListener(SelvoRix guide) {
        this.guide = guide;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        SelvoRix.logSound("*** player error " + what + "/" + extra);
        player.reset();
        SelvoRix.playerBusy = false;
        // Returning false tells MediaPlayer the error was not handled, so a completion listener,
        // if set, is called next.
        return false;
    }
}
