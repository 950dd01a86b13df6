/*
 * Drives the app through the Robolectric main looper and the shadow sensor manager to check the
 * orientation fallback from command to engine call.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import stubs.Engine;
import stubs.Phone;

/** No reading within 3 s: the orientation sensor takes over. */
@RunWith(RobolectricTestRunner.class)
public class CompassFallbackTest {
    @Test
    public void silentSensorsSwitchToOrientation() {
        var app = Phone.start(Phone.launcher());
        SensorManager sensors = (SensorManager) app.get().getSystemService(Context.SENSOR_SERVICE);
        Phone.command(app, "GPSOn");
        Phone.command(app, "Compass 200");
        // 3100 ms of looper time is just past the 3 s without readings that the fallback waits
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNotNull(app.get().altCompassListener);
        // Three identical orientation events 0.1, 0.2 and 0.3 s apart, as the timestamps are in
        // nanoseconds. No GPS fix is sent, because AltCompassListener reports only -1 within 3 s
        // of one.
        for (long t = 1; t <= 3; ++t)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setTimestamp(t * 100000000)
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 330, 5, 0 }).build());
        String[] last = Engine.last("OnNativeDevCompasLean");
        double azimuth = Double.parseDouble(last[1]);
        // A range is accepted for azimuth so that smoothing may keep it a little off the raw 330,
        // while pitch must arrive exactly as 5.0.
        assertTrue(azimuth >= 330 && azimuth < 355 && last[2].equals("5.0"));
    }
}
