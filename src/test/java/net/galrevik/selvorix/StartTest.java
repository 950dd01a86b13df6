package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsPaintsAndRunsASentCommand() {
        var app = Phone.start(Phone.launcher());
        assertFalse(Engine.calls("OnSetDeviceData 480 800").isEmpty());
        assertEquals(Engine.COLOUR, SelvoRix.pixelBuffer[480 * 800 - 1]);
        assertEquals(480, SelvoRix.bitmapWidth);

        Phone.command(app, "toastlong Hello");
        assertTrue(ShadowToast.showedToast("Hello"));
    }
}
