/*
 * Presses keys on a started activity and checks the OnNativeSystemMessage calls they cause. Volume
 * keys must instead step the music stream between 0 and 1, with Sound Off and Sound On toasts.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    @Test
    public void keysReachTheEngineAndVolumeKeysStepTheSound() {
        SelvoRix activity = Phone.start(Phone.launcher()).get();
        Phone.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        Phone.press(activity, KeyEvent.KEYCODE_MENU);
        Phone.press(activity, KeyEvent.KEYCODE_A);
        // DPAD_UP has key code 19 and must show up in both a 272 and a 273 message; 82 is MENU.
        assertFalse(Engine.calls("OnNativeSystemMessage 272 19 ").isEmpty());
        assertFalse(Engine.calls("OnNativeSystemMessage 273 19 ").isEmpty());
        assertFalse(Engine.calls("OnNativeSystemMessage 272 82 ").isEmpty());
        assertFalse(Engine.calls("OnNativeSystemMessage 272 97 ").isEmpty());
        // 29 is KEYCODE_A, seen in a 273 message.
        assertFalse(Engine.calls("OnNativeSystemMessage 273 29 ").isEmpty());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting at volume 1, one VOLUME_DOWN reaches 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Phone.press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Sound Off", ShadowToast.getTextOfLatestToast());
        // A second down press at 0 leaves the volume at 0, so the up press brings it back to
        // exactly 1.
        Phone.press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        Phone.press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Sound On", ShadowToast.getTextOfLatestToast());
        // 25 is VOLUME_DOWN's code; no 273 message may carry it.
        assertTrue(Engine.calls("OnNativeSystemMessage 273 25 ").isEmpty());
    }
}
