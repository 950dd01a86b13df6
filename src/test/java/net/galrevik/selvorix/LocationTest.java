/*
 * Checks how location fixes become OnNativeGPS calls. One test drives GPSOn, a GPS fix and GPSOff
 * through the shadow location manager and reads back the gps.txt log. The other feeds network and
 * GPS fixes straight into a LocationReceiver.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * The report sent while there is no position; counting it shows reports that came without a
     * fix.
     */
    static final String EMPTY = "OnNativeGPS 0.0 0.0 0.0 0.0 0 -1 0 0 -1000 0";

    static Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Every fix gets the same fixed time.
        l.setTime(1700000000000L);
        return l;
    }

    @Test
    public void gpsFixesReachTheEngine() throws IOException {
        // The log file is created empty before the app starts and read back after GPSOff.
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "log/gps.txt");
        log.getParentFile().mkdirs();
        log.createNewFile();
        var app = Phone.start(Phone.launcher());
        LocationManager lm = (LocationManager) app.get().getSystemService(Context.LOCATION_SERVICE);
        Phone.command(app, "GPSOn");
        // GPSOn registers one listener on gps and one on network.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners("gps").size());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners("network").size());
        // One empty report comes right away and another after 5 s of looper time without a fix.
        assertEquals(1, Engine.calls(EMPTY).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, Engine.calls(EMPTY).size());

        Location gps = fix("gps", 55.75, 37.61);
        gps.setAccuracy(20);
        gps.setSpeed(2);
        gps.setBearing(90);
        gps.setAltitude(150);
        shadowOf(lm).simulateLocation(gps);
        Phone.run(50);
        assertEquals(2, Engine.calls("OnNativeGPS 55.75 37.61 90.0 2.0 ").size());
        // Of the two reports with this position, bearing and speed, the second must end with
        // altitude 150 and 286.
        assertTrue(Engine.calls("OnNativeGPS 55.75 37.61 90.0 2.0 ").get(1).endsWith(" 3 0 0 150 286"));

        Phone.command(app, "GPSOff");
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // GPSOff removes all listeners and sends one report with -2 in the sixth field, where
        // EMPTY has -1.
        assertEquals(1, Engine.calls("OnNativeGPS 0.0 0.0 0.0 0.0 0 -2 ").size());
        String text = new String(Files.readAllBytes(log.toPath()));
        // The logged line may have ~ or a space before the coordinates; both are accepted.
        assertTrue(text, text.contains(" ~55.75000:37.61000 3 alt=150 spd=2.0 dir=90") || text.contains("  55.75000:37.61000 3 alt=150 spd=2.0 dir=90"));
        assertTrue(text.contains(" Off\r\n"));
    }

    /** Network fixes carry flag 1 until a GPS fix arrives, then are ignored; accuracy is scaled. */
    @Test
    public void fixRules() {
        SelvoRix activity = Robolectric.buildActivity(SelvoRix.class).get();
        LocationReceiver receiver = new LocationReceiver(activity);
        // Static state is set by hand, so the receiver sees GPS on, no earlier fix and no window.
        // gpsEnabledSince is put back to 0 at the end because it is static and shared with other
        // tests.
        SelvoRix.gpsEnabledSince = 1;
        SelvoRix.lastLocationTime = 0;
        SelvoRix.windowReady = false;
        Engine.calls.clear();
        Location net = fix("network", 1, 2);
        net.setAccuracy(400);
        receiver.onLocationChanged(net);
        Location gps = fix("gps", 3, 4);
        gps.setAccuracy(5);
        receiver.onLocationChanged(gps);
        receiver.onLocationChanged(fix("network", 5, 6));
        // The network fix after the GPS fix must add no call.
        assertEquals(2, Engine.calls.size());
        // Network accuracy 400 must end as 50, and GPS accuracy 5 as 1.
        assertTrue(Engine.calls.get(0), Engine.calls.get(0).endsWith(" 50 0 0 -1000 7"));
        assertTrue(Engine.calls.get(1), Engine.calls.get(1).endsWith(" 1 0 0 -1000 6"));
        SelvoRix.gpsEnabledSince = 0;
    }
}
