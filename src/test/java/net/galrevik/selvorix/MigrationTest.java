/*
 * On first start, the app moves a folder named SelvoRix, found next to the Android folder, into
 * its external files folder. The test checks what becomes of each file. The old folder is left
 * holding a "__notinuse__" file. settings.ini is read and written as UTF-16LE, its CRC32 entry
 * comes out as 1, and a dialog says the license will be reactivated. An oversized log/extcmd.txt
 * is trimmed, and no sound log appears.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Phone;

/** First start: the old folder's data moves over; logs are kept only where their file exists. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    @Test
    public void firstStartTakesOverTheOldFolder() throws IOException {
        File data = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Everything from "/Android/data/" onward in the app's folder path is replaced, so a path
        // such as "/storage/x/Android/data/pkg/files" becomes "/storage/x/SelvoRix".
        File old = new File(data.getPath().replaceFirst("/Android/data/.*", "/SelvoRix"));
        new File(old, "Routes").mkdirs();
        Files.write(new File(old, "Routes/home.plt").toPath(), "route".getBytes());
        Files.write(new File(old, "MapsLic.bin").toPath(), "lic".getBytes());
        Files.write(new File(old, "settings.ini").toPath(), "CRC32=77\r\nLicenceKey=tmpa-0001\r\n".getBytes(StandardCharsets.UTF_16LE));
        File log = new File(data, "log");
        log.mkdirs();
        // The 60000 zero bytes must shrink to under 1000 bytes but still exist, so startup
        // shortens an existing log rather than deleting it.
        Files.write(new File(log, "extcmd.txt").toPath(), new byte[60000]);

        Phone.start(Phone.launcher());

        assertTrue(new File(data, "Routes/home.plt").isFile());
        assertFalse(new File(old, "Routes/home.plt").exists());
        assertTrue(new File(data, "MapsLic.bin").isFile());
        assertTrue(new File(old, "__notinuse__").isFile());
        String settings = new String(Files.readAllBytes(new File(data, "settings.ini").toPath()), StandardCharsets.UTF_16LE);
        // Only the CRC32 value changes; the LicenceKey line and the CRLF line ends stay exactly as
        // written.
        assertEquals("CRC32=1\r\nLicenceKey=tmpa-0001\r\n", settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Program license will be reactivated!", shadowOf(dialog).getMessage().toString());

        long length = new File(log, "extcmd.txt").length();
        assertTrue(length > 0 && length < 1000);
        assertFalse(new File(log, "sound.txt").exists());
    }
}
