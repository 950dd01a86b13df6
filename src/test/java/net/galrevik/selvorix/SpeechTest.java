/*
 * Wav.capture records what is played, so the test can read back the bytes and the format. The
 * engine's clip is handed over through OnSoundData before play starts. While a call is off hook,
 * SoundPlay still asks the engine once with GetSound 4012, but nothing is played.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

/** The engine's own speech: its clips go to AudioPlayer, and are dropped during a call. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    @Test
    public void engineClipsArePlayed() {
        Wav.capture();
        var app = Phone.start(Phone.launcher());
        // The clip is 4000 bytes long, which the playback check below relies on.
        byte[] words = Wav.pcm(4000, 5);
        SelvoRix.OnSoundData(words, words.length, 16000, 16);
        Phone.command(app, "StartSoundPlay");
        TelephonyManager phone = (TelephonyManager) app.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is off hook only around the first SoundPlay, so only that clip is
        // dropped.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Phone.command(app, "SoundPlay");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Phone.run(300);
        assertEquals(1, Engine.calls("GetSound 4012").size());
        assertEquals(0, Wav.count());

        SelvoRix.OnSoundData(words, words.length, 16000, 16);
        Phone.command(app, "SoundPlay");
        assertTrue(Phone.until(() -> Wav.bytes(0).length == 4000, 3000));
        assertArrayEquals(words, Wav.bytes(0));
        assertEquals(16000, Wav.format(0).getSampleRate());
        Phone.command(app, "StopSoundPlay");
        // StopSoundPlay clears the static audioPlayer.
        assertEquals(null, SelvoRix.audioPlayer);
    }
}
