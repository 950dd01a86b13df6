/*
 * Feeds billing answers, built as ag results, straight into PurchaseManager and its listeners, and
 * checks the code each one reports to the engine through reapplied. A second test calls
 * SignatureVerifier with one bad input at a time and checks the reason it gives.
 */
package net.galrevik.selvorix.billing;

import static net.galrevik.selvorix.PurchaseTest.reapplied;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.ag;
import com.android.billingclient.api.ak;

import java.util.Base64;
import java.util.List;

import net.galrevik.selvorix.DeviceFlags;
import net.galrevik.selvorix.SelvoRix;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    /** Cancel and two errors give -1, other codes times 10; a failed setup gives 60 and drops the queued work. */
    @Test
    public void storeAnswersBecomeEngineCodes() throws JSONException {
        var app = Phone.start(Phone.launcher());
        Phone.command(app, "buymap restore");
        // The manager is read by reflection from SelvoRix's static field after the restore
        // command.
        PurchaseManager manager = ReflectionHelpers.getStaticField(SelvoRix.class, "purchaseManager");
        // These are the Play Billing codes USER_CANCELED 1, SERVICE_UNAVAILABLE 2 and
        // ITEM_UNAVAILABLE 4, all expected as -1, then BILLING_UNAVAILABLE 3 and ITEM_NOT_OWNED 8,
        // expected as 30 and 80.
        int[] codes = { 1, 2, 4, 3, 8 };
        String[] sent = { "m1:s -1", "m1:s -1", "m1:s -1", "m1:s 30", "m1:s 80" };
        for (int i = 0; i < codes.length; ++i) {
            // Set before every answer so that each report is named m1:s, whatever the previous
            // answer left in these fields.
            SelvoRix.buyMapName = "m1";
            SelvoRix.buyMapSuffix = "s";
            manager.a(new ag(codes[i], ""), null);
            assertEquals(sent[i], reapplied());
        }
        // History answers report under *: DEVELOPER_ERROR 5 gives 50, and OK 0 with a null list
        // gives 60.
        new PurchaseHistoryListener(manager).a(new ag(5, ""), null);
        assertEquals("* 50", reapplied());
        new PurchaseHistoryListener(manager).a(new ag(0, ""), null);
        assertEquals("* 60", reapplied());

        boolean[] ran = { false };
        // When setup fails with 3, the last report is expected to stay * 60 and the queued
        // Runnable must not run.
        new SetupFinishedListener(manager, () -> ran[0] = true).a(new ag(3, ""));
        assertEquals("* 60", reapplied());
        assertFalse(ran[0]);

        // already owned, but the record's signature does not verify: no item is reported
        manager.a(new ag(7, ""), List.of(new ak("{\"productId\":\"m4\",\"purchaseToken\":\"t4\"}", "")));
        assertEquals("* 1", reapplied());
    }

    @Test
    public void signatureChecksSayWhyTheyFail() {
        String key = ReflectionHelpers.callStaticMethod(DeviceFlags.class, "getPublicKey");
        String zeros = Base64.getEncoder().encodeToString(new byte[256]);
        // Each case spoils one input and leaves the others well-formed; zeros is valid Base64 of
        // 256 bytes, so the last case gets as far as verification.
        String[][] cases = {
            { key, null, zeros, "data is null" },
            { key, "{}", "", "signature is empty" },
            { "not a key!", "{}", zeros, "public key: Base64 decoding failed" },
            { "YWJj", "{}", zeros, "public key: invalid key specification" },
            { key, "{}", "not base64!", "verify key: Base64 decoding failed" },
            { key, "{}", zeros, "signature verification failed" } };
        for (String[] c : cases) {
            VerificationResult result = new VerificationResult();
            assertFalse(SignatureVerifier.verifySignature(c[0], c[1], c[2], result));
            // startsWith lets the message carry extra detail after the reason.
            assertTrue(result.message, result.message.startsWith(c[3]));
        }
    }
}
