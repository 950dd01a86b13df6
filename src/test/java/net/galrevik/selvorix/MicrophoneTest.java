/*
 * Runs the recording commands against Robolectric's simulated microphone in three rounds and reads
 * what reached the engine stub. Recording needs RECORD_AUDIO, so the first StartSounder only asks
 * for it. The granted answer, with request code 4, ends in a toast asking the user to try again.
 * The rounds then cover a whole recording, a streamed one stopped midway, and a microphone whose
 * every read fails.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import stubs.Engine;
import stubs.Phone;

/**
 * The microphone's recording reaches the engine whole, or in 24576-byte chunks as a stream; a
 * read error ends it as a failure and frees the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneTest {
    @Test
    public void recordingsReachTheEngine() {
        // Storage is granted up front so that startup goes ahead, which leaves only the microphone
        // permission to be asked for.
        Phone.prepare(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        var app = Phone.show(Robolectric.buildActivity(SelvoRix.class, Phone.launcher()).setup());
        SelvoRix activity = app.get();
        Phone.command(app, "StartSounder");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests itself, so the grant is made on the
        // shadow application and the callback is called by hand.
        activity.onRequestPermissionsResult(4, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("Permission accepted, try again please", ShadowToast.getTextOfLatestToast());

        Phone.command(app, "StartSounder");
        // Starting a recording sends system message 1523 with 1 exactly once.
        assertEquals(1, Engine.calls("OnNativeSystemMessage 1523 1 ").size());
        Phone.run(300);
        Phone.command(app, "StopSounder");
        // The whole recording is delivered after StopSounder, and it may arrive later, so the test
        // polls for up to 3000 ms.
        assertTrue(Phone.until(() -> !Engine.calls("OnSoundData").isEmpty(), 3000));
        String[] whole = Engine.last("OnSoundData");
        assertTrue(Integer.parseInt(whole[1]) > 0);
        // In the last OnSoundData, field 1 holds the byte count, which must be positive, and
        // fields 2 and 3 hold 16000 and 16.
        assertEquals("16000 16", whole[2] + " " + whole[3]);

        Phone.command(app, "StartSounderStream 1");
        // In stream mode the engine receives full 24576-byte chunks; seeing at least two shows
        // that delivery goes on while recording continues.
        assertTrue(Phone.until(() -> Engine.calls("OnSoundData 24576 16000 16").size() >= 2, 5000));
        Phone.command(app, "StopSounder");
        // After stopping, the last delivery is a remainder rather than a full chunk, and no
        // delivery of length 0 (the failure signal used in the third round) may have happened.
        assertTrue(Phone.until(() -> !Engine.last("OnSoundData")[1].equals("24576"), 3000));
        assertFalse(Engine.calls("OnSoundData 0 ").size() > 0);

        // The one-element array lets the provider lambda hand out the AudioRecord it receives, so
        // its state can be checked after the failure.
        AudioRecord[] mic = new AudioRecord[1];
        ShadowAudioRecord.setSourceProvider(record -> {
            mic[0] = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                    // Every read fails, so the first read already ends the recording.
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
            };
        });
        Phone.command(app, "StartSounder");
        // A failed recording reaches the engine as an OnSoundData with length 0.
        assertTrue(Phone.until(() -> !Engine.calls("OnSoundData 0 ").isEmpty(), 3000));
        // After the failure the microphone is both stopped and released.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, mic[0].getRecordingState());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, mic[0].getState());
    }
}
