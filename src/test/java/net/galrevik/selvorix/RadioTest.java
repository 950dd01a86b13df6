/*
 * Checks the InetRadio command. With the "*noInet" suffix it only shows an off-line toast and
 * creates no player. Without the suffix it starts a player and clears radioThread once setup is
 * over. A second InetRadio stops the player and clears it again.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    @Test
    public void radioTogglesAndIsOffWithoutInternet() {
        var app = Phone.start(Phone.launcher());
        Phone.command(app, "InetRadio*noInet");
        assertEquals("Program is off-line", ShadowToast.getTextOfLatestToast());
        assertNull(SelvoRix.radioPlayer);

        Phone.command(app, "InetRadio");
        // The wait ends only when the player exists and radioThread is back to null, so setup has
        // finished before the state is read.
        assertTrue(Phone.until(() -> SelvoRix.radioPlayer != null && SelvoRix.radioThread == null, 3000));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SelvoRix.radioPlayer).getState());
        Phone.command(app, "InetRadio");
        assertNull(SelvoRix.radioPlayer);
    }
}
