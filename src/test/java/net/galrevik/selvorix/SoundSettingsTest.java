/*
 * Sets the sound stream, its volume and the tick vibration through commands, and reads the results
 * from the AudioManager and Vibrator shadows. A log/sound.txt file created before start lets the
 * stream change be found in the log. Stream numbers 2 and 4 select the ring and alarm streams, and
 * a volume percentage applies to whichever stream is current.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
    /**
     * "AudioStreamN" takes the digit right after the word (a blank there leaves the stream as it
     * was); volume in percent of the chosen stream, at least one step unless 0, at most its maximum.
     */
    @Test
    public void streamVolumeAndTick() throws IOException {
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "log/sound.txt");
        log.getParentFile().mkdirs();
        log.createNewFile();
        var app = Phone.start(Phone.launcher());
        AudioManager audio = (AudioManager) app.get().getSystemService(Context.AUDIO_SERVICE);
        // The maximum is read from the alarm stream because "AudioStream4" switches to it before
        // the volume commands run.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        Phone.command(app, "AudioStream2");
        assertEquals(AudioManager.STREAM_RING, SelvoRix.audioStream);
        // With a blank after the word, the stream stays ring and the app keeps running.
        Phone.command(app, "AudioStream 4");
        assertEquals(AudioManager.STREAM_RING, SelvoRix.audioStream);
        assertFalse(app.get().isFinishing());
        Phone.command(app, "AudioStream4");
        assertEquals(AudioManager.STREAM_ALARM, SelvoRix.audioStream);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(" AudioStream 4 "));
        Phone.command(app, "Volume 50");
        // Integer division rounds down: with a maximum of 7, 7*50/100 gives 3.
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Phone.command(app, "Volume 150");
        // 150 percent is capped at the stream's maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Phone.command(app, "Volume 1");
        // 1 percent of a maximum of 7 would round down to 0, so it is raised to one step.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Phone.command(app, "Volume 0");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        Phone.command(app, "tick.");
        Vibrator vibrator = (Vibrator) app.get().getSystemService(Context.VIBRATOR_SERVICE);
        // "tick." vibrates for 60 ms.
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
    }
}
