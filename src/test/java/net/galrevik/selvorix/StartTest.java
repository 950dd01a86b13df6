/*
 * Runs a first start with nothing prepared. The test checks that the app reports the map path,
 * unpacks its resource files, reapplies the device id, sends device data with the 480 by 800
 * screen and the id, paints the whole buffer, starts the GPS service and posts a notification. A
 * battery broadcast then reaches the engine, and toastlong shows a toast.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsPaintsAndRunsASentCommand() {
        Context context = RuntimeEnvironment.getApplication();
        File data = context.getExternalFilesDir(null);
        var app = Phone.start(Phone.launcher());

        // The map path is the CGMaps folder, with "|" before it and ":" after it.
        assertTrue(Engine.calls("OnSetMapPathes |" + data + "/CGMaps:").size() == 1);
        assertTrue(new File(data, "CGMaps").isDirectory());
        assertTrue(new File(data, "Resources.rsr").isFile() && new File(data, "LangPack.rsr").isFile());
        assertTrue(new File(data, "filepack.ver").isFile());
        assertEquals(1, Engine.calls("OnReapplicate ~upddeviceid 1").size());
        assertFalse(Engine.calls("OnSetDeviceData 480 800 5e1f0ab2c3d4e5f6 " + data).isEmpty());
        assertEquals(Engine.COLOUR, SelvoRix.pixelBuffer[480 * 800 - 1]);
        assertNotNull(app.get().gpsService);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());

        // A level of 45 on a scale of 50 reaches the engine as 90 percent (45*100/50), and the
        // charging status as 1.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
            .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The broadcast is handled later, so the loop runs for 100 ms before the check.
        Phone.run(100);
        assertFalse(Engine.calls("OnNativeSystemMessage 1409 90 1 ").isEmpty());

        Phone.command(app, "toastlong Hello");
        assertTrue(ShadowToast.showedToast("Hello"));
    }
}
