/*
 * Feeds accelerometer and magnetic-field events through the shadow sensor manager and checks what
 * reaches OnNativeDevCompasLean: a filtered heading, silence and then -1 while moving with GPS,
 * the offset after a quarter turn of the screen, and one last report and no listeners after
 * Compass 0.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    private SensorManager sensors;

    /**
     * Every event gets timestamp 1; only the sensor type and values differ.
     */
    private void send(int type, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
    }

    /** Flat on its back, the phone's top points azimuth degrees east of magnetic north. */
    private void heading(double azimuth, float tilt) {
        // Flat means gravity 9.81 on z, and tilt adds a y part. North lies azimuth degrees
        // counter-clockwise from the top, so the horizontal field is (-30 sin a, 30 cos a). For
        // azimuth 90 that is (-30, 0), north to the left.
        double a = Math.toRadians(azimuth);
        send(Sensor.TYPE_ACCELEROMETER, 0, tilt, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-30 * Math.sin(a)), (float) (30 * Math.cos(a)), -40);
    }

    private static double[] last() {
        // Element 0 is the call name, so 1 and 2 are azimuth and pitch.
        String[] f = Engine.last("OnNativeDevCompasLean ");
        return new double[] { Double.parseDouble(f[1]), Double.parseDouble(f[2]) };
    }

    @Test
    public void readingsReachTheEngineFiltered() {
        var app = Phone.start(Phone.launcher());
        sensors = (SensorManager) app.get().getSystemService(Context.SENSOR_SERVICE);
        Phone.command(app, "GPSOn");
        Phone.command(app, "Compass 200");
        // Before any sensor event the compass reports -1.
        assertEquals(-1, last()[0], 0);
        heading(-30, 0);
        assertEquals(330, last()[0], 0.5);

        // while moving with GPS the compass stays quiet, and after a second says it has no reading
        Location moving = LocationTest.fix("gps", 55.75, 37.61);
        moving.setSpeed(10);
        LocationManager lm = (LocationManager) app.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(moving);
        Phone.run(50);
        heading(45, 0);
        // A speed-10 GPS fix 50 ms earlier keeps the 45 heading from replacing 330.
        assertEquals(330, last()[0], 0.5);
        Phone.run(1100);
        heading(45, 0);
        // 1100 ms later, still within 3 s of the fix, the same heading gives -1.
        assertEquals(-1, last()[0], 0);
        // Another 2000 ms puts the fix 3150 ms in the past, so readings count again.
        Phone.run(2000);

        // the screen turned a quarter: the offset is read again when the tilt changes sign
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        heading(0, 3);
        heading(0, -3);
        // With ROTATION_90, a heading of 0 must come out within 5 degrees of 90 once the tilt has
        // changed sign.
        assertEquals(90, last()[0], 5);

        int before = Engine.calls("OnNativeDevCompasLean ").size();
        Phone.command(app, "Compass 0");
        // Compass 0 sends exactly one more report, later events send none, and no sensor listener
        // is left.
        assertEquals(before + 1, Engine.calls("OnNativeDevCompasLean ").size());
        heading(10, 0);
        assertEquals(before + 1, Engine.calls("OnNativeDevCompasLean ").size());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
