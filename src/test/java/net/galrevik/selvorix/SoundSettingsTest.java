package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
    /** Volume in percent of the chosen stream, at least one step unless 0, at most its maximum. */
    @Test
    public void streamVolumeAndTick() {
        var app = Phone.start(Phone.launcher());
        AudioManager audio = (AudioManager) app.get().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        Phone.command(app, "AudioStream 4");
        assertEquals(AudioManager.STREAM_ALARM, SelvoRix.audioStream);
        Phone.command(app, "Volume 50");
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Phone.command(app, "Volume 150");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Phone.command(app, "Volume 1");
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Phone.command(app, "Volume 0");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        Phone.command(app, "tick.");
        Vibrator vibrator = (Vibrator) app.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
    }
}
