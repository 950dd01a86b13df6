package net.galrevik.selvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

/** The engine's own speech: its clips go to AudioPlayer. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    @Test
    public void engineClipsArePlayed() {
        Wav.capture();
        var app = Phone.start(Phone.launcher());
        byte[] words = Wav.pcm(4000, 5);
        SelvoRix.OnSoundData(words, words.length, 16000, 16);
        Phone.command(app, "StartSoundPlay");
        Phone.command(app, "SoundPlay");
        assertTrue(Phone.until(() -> Wav.bytes(0).length == 4000, 3000));
        assertArrayEquals(words, Wav.bytes(0));
        assertEquals(16000, Wav.format(0).getSampleRate());
        Phone.command(app, "StopSoundPlay");
        assertEquals(null, SelvoRix.audioPlayer);
    }
}
