/*
 * Starts the activity with no permissions granted, so its first request is for storage. Denying
 * that request, with code 32, leads to an alert instead of engine startup, since no
 * OnSetDeviceData is sent. The alert's neutral button ends the process and finishes the activity,
 * which the test checks through Phone.endsProcess.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Engine;
import stubs.Phone;

/** The user refuses storage: the exit dialog, whose button ends the app. */
@RunWith(RobolectricTestRunner.class)
public class RefusalsTest {
    @Test
    public void deniedStorageShowsTheExitDialog() {
        Phone.prepare();
        SelvoRix activity = Robolectric.buildActivity(SelvoRix.class, Phone.launcher()).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the denial is delivered by
        // calling the callback by hand.
        activity.onRequestPermissionsResult(32, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("External storage permission required!", shadowOf(dialog).getMessage().toString());
        assertTrue(Engine.calls("OnSetDeviceData").isEmpty());
        assertTrue(Phone.endsProcess(() -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()));
        assertTrue(activity.isFinishing());
    }
}
