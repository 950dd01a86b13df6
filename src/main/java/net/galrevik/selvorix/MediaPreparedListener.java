/*
 * Runs when a MediaPlayer finishes preparing: it posts the completion task first, logs the clip
 * length, then starts playback.
 */
package net.galrevik.selvorix;

import android.media.MediaPlayer;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    
    final SelvoRix guide;
    
    MediaPreparedListener(SelvoRix guide) {
        this.guide = guide;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
         // getDuration may report -1 when no duration is known; postDelayed then runs the task
         // without waiting.
         int len = player.getDuration();
         // Schedules playbackFinishedTask to run after the clip's full duration in milliseconds.
         SelvoRix.playbackHandler.postDelayed(SelvoRix.playbackFinishedTask,len);
         SelvoRix.logSound("prepared " + len + " ms");
         player.start();
    }
}
