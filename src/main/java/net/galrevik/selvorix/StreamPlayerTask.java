/*
 * Creates a MediaPlayer for a fixed HTTP audio stream and starts it unless create returned null.
 * Afterwards SelvoRix.radioThread is cleared.
 */
package net.galrevik.selvorix;

import android.media.MediaPlayer;
import android.net.Uri;

class StreamPlayerTask implements Runnable {
    final SelvoRix guide;

    StreamPlayerTask(SelvoRix activity) {
        guide = activity;
    }

    @Override
    public void run() {
        SelvoRix.radioPlayer = MediaPlayer.create(guide, Uri.parse("http://stream.motoradio.online:8000/std-mp3"));
        if (SelvoRix.radioPlayer != null)
            SelvoRix.radioPlayer.start();
        SelvoRix.radioThread = null;
    }
}
