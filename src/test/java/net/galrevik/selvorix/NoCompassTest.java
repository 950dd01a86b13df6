/*
 * An empty ".nocompass" file in the app's external files folder keeps the compass off. Even after
 * GPSOn and "Compass 200", no compass reading reaches the engine and no sensor listener is
 * registered. Only the file's existence matters, since it is created empty.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class NoCompassTest {
    @Test
    public void noCompassFileLeavesItOff() throws IOException {
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".nocompass").createNewFile();
        var app = Phone.start(Phone.launcher());
        Phone.command(app, "GPSOn");
        Phone.command(app, "Compass 200");
        assertTrue(Engine.calls("OnNativeDevCompasLean").isEmpty());
        assertTrue(shadowOf((SensorManager) app.get().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }
}
