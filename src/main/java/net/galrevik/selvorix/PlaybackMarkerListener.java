/*
 * Marker callback that ends an AudioTrack: it logs the play state, stops the track only if it is
 * playing or paused, releases it, clears SelvoRix.soundPlaying and wakes soundHandler with an
 * empty message. Periodic notifications are ignored.
 */
package net.galrevik.selvorix;

import android.media.AudioTrack;

class PlaybackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {

    @Override
    public void onMarkerReached(AudioTrack track) {
        SelvoRix.logSound("finished " + track.getPlayState());

        switch (track.getPlayState()) {
            case AudioTrack.PLAYSTATE_PLAYING:
            case AudioTrack.PLAYSTATE_PAUSED: {
                track.stop();
            }
            break;
        }

        // Releases the track, clears soundPlaying and signals soundHandler with an empty message.
        track.release();
        SelvoRix.soundPlaying = false;
        SelvoRix.soundHandler.sendMessage(SelvoRix.soundHandler.obtainMessage());
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {}
}
