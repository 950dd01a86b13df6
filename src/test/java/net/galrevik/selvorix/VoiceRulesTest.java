/*
 * Builds a text file named .wav, plus an 11025 Hz 8-bit WAV and a 22050 Hz 16-bit WAV over the
 * same PCM. It sends their paths as commands under different conditions and checks which of them
 * reach an audio track or the MediaPlayer.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.Phone;

/** What is not a RIFF file is skipped; in a call the prompt is silent; other formats get their own track; MediaPlayer on request. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
    @Test
    public void promptRules() throws IOException {
        File data = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File junk = new File(data, "junk.wav");
        Files.write(junk.toPath(), "not a riff file at all, just text".getBytes());
        byte[] pcm = Wav.pcm(1500, 3);
        File low = Wav.write(new File(data, "low.wav"), 11025, 8, pcm);
        File prompt = Wav.write(new File(data, "prompt.wav"), 22050, 16, pcm);
        Wav.capture();
        var app = Phone.start(Phone.launcher());

        Phone.command(app, junk.getPath());
        TelephonyManager phone = (TelephonyManager) app.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The prompt is sent while a call is off-hook, and the state is set back to idle before
        // the check.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Phone.command(app, prompt.getPath());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // No track has received data from either the junk file or the in-call prompt.
        assertEquals(0, Wav.count());

        Phone.command(app, low.getPath());
        // Track 0 holding exactly the 1500 bytes of low.wav also shows that the in-call prompt
        // never took a track before it.
        assertTrue(Phone.until(() -> Wav.bytes(0).length == 1500, 3000));
        assertArrayEquals(pcm, Wav.bytes(0));
        assertEquals(11025, Wav.format(0).getSampleRate());
        // The 8-bit file keeps its own rate and encoding rather than being converted to 22050 Hz
        // 16-bit.
        assertEquals(AudioFormat.ENCODING_PCM_8BIT, Wav.format(0).getEncoding());

        // After UseMPlayer 1, the prompt goes to SelvoRix.mediaPlayer instead and is started with
        // the file's path as its source.
        Phone.command(app, "UseMPlayer 1");
        Phone.command(app, prompt.getPath());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SelvoRix.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(prompt.getPath()), shadowOf(SelvoRix.mediaPlayer).getDataSource());
        // After Phone.run(1200) the player is expected to be free again.
        Phone.run(1200);
        assertEquals(false, SelvoRix.playerBusy);
    }
}
