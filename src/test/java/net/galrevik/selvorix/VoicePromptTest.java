/*
 * Writes two mono 16-bit WAV files and a .silencer value, then sends their paths to a started app
 * as commands. It reads back the bytes captured on the first audio track and checks their layout
 * and format.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class VoicePromptTest {
    /** Parts ending in '*' are joined into one prompt, after the .silencer lead. */
    @Test
    public void joinedPromptPlaysAfterTheSilenceLead() throws IOException {
        File data = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        Files.write(new File(data, ".silencer").toPath(), "100\n".getBytes());
        byte[] first = Wav.pcm(3000, 1), second = Wav.pcm(2000, 7);
        File a = Wav.write(new File(data, "turn.wav"), 22050, 16, first);
        File b = Wav.write(new File(data, "left.wav"), 22050, 16, second);
        // The listener has to be in place before the app starts, or any write made earlier is not
        // seen.
        Wav.capture();
        var app = Phone.start(Phone.launcher());
        Phone.command(app, a.getPath() + "*");
        Phone.command(app, b.getPath());
        // 100 ms of 16-bit mono audio at 22050 Hz is 100 * 22050 * 2 / 1000 = 4410 bytes of zeros.
        int lead = 100 * 22050 * 2 / 1000;
        assertTrue(Phone.until(() -> Wav.bytes(0).length >= lead + 5000, 3000));

        byte[] out = Wav.bytes(0);
        // Exactly 4410 + 3000 + 2000 = 9410 bytes are expected, so no silence is put between the
        // two parts.
        assertEquals(lead + 5000, out.length);
        assertArrayEquals(new byte[lead], Arrays.copyOfRange(out, 0, lead));
        assertArrayEquals(first, Arrays.copyOfRange(out, lead, lead + 3000));
        assertArrayEquals(second, Arrays.copyOfRange(out, lead + 3000, lead + 5000));
        assertEquals(22050, Wav.format(0).getSampleRate());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, Wav.format(0).getEncoding());
    }
}
