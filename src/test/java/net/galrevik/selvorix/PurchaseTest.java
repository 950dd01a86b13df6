/*
 * Runs buymap commands against the billing stub and reads each answer from the engine's last
 * OnReapplicate call, whose two fields hold the item and the result code. A purchase the user
 * leaves answers -1, restore answers "*" with 1, and updlics sends another "* 1" before its own
 * "~updlics 1". Steps are logged with a leading "~", and the final loop checks them.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.android.billingclient.api.ak;
import com.android.billingclient.api.h;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import net.galrevik.selvorix.billing.PurchaseManager;
import stubs.Engine;
import stubs.Phone;

/** Purchases through the unpaid store: the user leaves the flow, nothing is owned unless the test says so. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /** The name and code of the engine's last OnReapplicate. */
    public static String reapplied() {
        String[] last = Engine.last("OnReapplicate");
        return last[1] + " " + last[2];
    }

    @Test
    public void purchasesAnswerTheEngine() throws IOException, JSONException {
        // The billing log is written only because its file already exists before start.
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "log/billing.txt");
        log.getParentFile().mkdirs();
        log.createNewFile();
        var app = Phone.start(Phone.launcher());
        SelvoRix activity = app.get();

        Phone.command(app, "buymap m1:north");
        // The user leaves the store flow, so m1:north is answered with -1, and the screen
        // orientation is released again afterwards.
        assertEquals("m1:north -1", reapplied());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // the screen is locked while the store's flow is open
        SelvoRix.buyMapName = "m2";
        ReflectionHelpers.<PurchaseManager>getStaticField(SelvoRix.class, "purchaseManager").querySkuDetails(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Phone.run(100);
        assertEquals("m2 -1", reapplied());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        Phone.command(app, "buymap restore");
        assertEquals("* 1", reapplied());
        Phone.command(app, "buymap updlics");
        // updlics first repeats restore's answer, which makes two "* 1" calls in all, and then
        // sends its own answer.
        assertEquals(2, Engine.calls("OnReapplicate * 1").size());
        assertEquals("~updlics 1", reapplied());

        // an item the user owns: already owned, but its purchase record does not verify
        h.owned.add(new ak("{\"productId\":\"m3\",\"purchaseToken\":\"t3\",\"orderId\":\"o3\"}", "c2lnbmVk"));
        Phone.command(app, "buymap m3");
        // m3 is already owned, so it is answered with 1 even though its record fails signature
        // verification; that failure shows up only in the log.
        assertEquals("m3 1", reapplied());
        Phone.command(app, "buymap restore");
        assertEquals("* 1", reapplied());

        String written = new String(Files.readAllBytes(log.toPath()));
        for (String line : new String[] { "command: buymap m1:north", "Init m1:north", "Request m1:north", "Canceled m1:north",
            "Confirmed m3:null", "Alert A[] m3:o3 signature verification failed" })
            assertTrue(line, written.contains("~" + line));
    }
}
