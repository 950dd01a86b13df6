/*
 * Starts the activity with the permissions granted but ANDROID_ID cleared. It checks that an alert
 * shows the deviceid_error text and that no call starting with GetLicFileExt was recorded.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Engine;
import stubs.Phone;

/** A phone without an ANDROID_ID cannot run the app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    @Test
    public void noDeviceIdShowsTheExitDialog() {
        Phone.prepare(Phone.PERMISSIONS);
        // Cleared before buildActivity, so the activity starts without an id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // setup() runs create, start and resume in one go.
        Robolectric.buildActivity(SelvoRix.class, Phone.launcher()).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(selvorix.galrevik.net.R.string.deviceid_error),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Engine.calls("GetLicFileExt").isEmpty());
    }
}
