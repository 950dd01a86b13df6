/*
 * Writes a settings.ini with LicenceKey AB12-CD34 and a licence file holding AB12CD34. Start-up
 * must then call OnReapplicate ~upddeviceid 1 once and show the reactivation message.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Engine;
import stubs.Phone;

/** A licence key that the licence file does not hold: the engine is told, the user is warned. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Test
    public void mismatchedKeyAsksForReactivation() throws IOException {
        File data = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // settings.ini is written as UTF-16LE with CRLF line ends.
        Files.write(new File(data, "settings.ini").toPath(), "LicenceKey=AB12-CD34\r\n".getBytes(StandardCharsets.UTF_16LE));
        Files.write(new File(data, "license.00000000").toPath(), "MIT City Guide\nAB12CD34\n".getBytes());
        Phone.start(Phone.launcher());
        // Exactly one call is expected, so start-up must not ask twice.
        assertEquals(1, Engine.calls("OnReapplicate ~upddeviceid 1").size());
        assertEquals("Program license will be reactivated!\r\n\r\nLicense Number confirmation required",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
