/*
 * Runs GPSOn with only the storage permission and refuses location in the permission result. It
 * then grants location and runs GPSOn pause1. After 65 s of looper time without fixes a different
 * listener must be registered, and Minimize must remove the listeners until a restart brings them
 * back.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Engine;
import stubs.Phone;

/** GPSOn refused, then granted: without fixes the poller restarts location after 60 s; pause1 lets Minimize stop it. */
@RunWith(RobolectricTestRunner.class)
public class LocationPollerTest {
    @Test
    public void refusedThenPolledRestartedAndMinimized() {
        Phone.prepare(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        var app = Phone.show(Robolectric.buildActivity(SelvoRix.class, Phone.launcher()).setup());
        SelvoRix activity = app.get();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Phone.command(app, "GPSOn");
        // GPSOn asks for ACCESS_FINE_LOCATION before registering anything.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed straight into onRequestPermissionsResult; it must show the toast and
        // register no listener.
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("GPS is not permitted", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Phone.command(app, "GPSOn pause1");
        Object listener = shadowOf(lm).getLocationUpdateListeners().get(0);
        // 65 s is past the 60 s after which location is restarted, so the first listener must have
        // been replaced by a new object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertNotSame(listener, shadowOf(lm).getLocationUpdateListeners().get(0));
        // At least 13 empty reports must have been sent in those 65 s without a fix.
        assertTrue(Engine.calls(LocationTest.EMPTY).size() >= 13);

        Phone.command(app, "Minimize");
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // A full pause, stop, start and resume after Minimize registers location again.
        app.pause().stop().start().resume();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
