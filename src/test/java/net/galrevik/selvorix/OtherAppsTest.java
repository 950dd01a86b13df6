/*
 * Checks that commands hand their text to other apps through intents: a web page, a dialler, mail
 * and share choosers, a send intent for the clipboard command, and a switch to another app by
 * package. Each command's intent is read back as the next started activity. FromClipBoard goes the
 * other way and passes the clipboard's text to the engine as edit text.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
    /**
     * Runs the command and returns the intent it started. getNextStartedActivity removes that
     * intent from the shadow's queue, so each call sees only its own command's intent, or null if
     * none was started.
     */
    private static Intent started(ActivityController<SelvoRix> app, String command) {
        Phone.command(app, command);
        return shadowOf(app.get()).getNextStartedActivity();
    }

    @Test
    public void commandsOpenOtherApps() throws IOException {
        var app = Phone.start(Phone.launcher());
        Intent www = started(app, "WWW https://example.org/a");
        assertEquals(Intent.ACTION_VIEW + " https://example.org/a", www.getAction() + " " + www.getData());
        Intent phone = started(app, "PHONE +15550100");
        assertEquals(Intent.ACTION_DIAL + " tel:+15550100", phone.getAction() + " " + phone.getData());
        // EMAIL and SendToMessanger start a wrapping intent, so the real intent is read from its
        // EXTRA_INTENT; the blanks around the address are dropped.
        Intent mail = started(app, "EMAIL  user@example.org ").getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "user@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("From SelvoRix user", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent share = started(app, "SendToMessanger at the corner").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("at the corner", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent clip = started(app, "2ClipBoard a note");
        assertEquals(Intent.ACTION_SEND + " a note", clip.getAction() + " " + clip.getStringExtra(Intent.EXTRA_TEXT));
        // Only the part before the colon is used as the package name.
        assertEquals("org.example.taxi", started(app, "SwitchTo org.example.taxi:order").getPackage());
        // taxiterminal.ini's first line that is not a comment names the app instead
        Files.write(new File(app.get().getExternalFilesDir(null), "taxiterminal.ini").toPath(), "# the terminal\n org.example.terminal \nother\n".getBytes());
        // The ini line's surrounding blanks are dropped, and its package wins over the one named
        // in the command.
        assertEquals("org.example.terminal", started(app, "SwitchTo org.example.taxi").getPackage());

        ClipboardManager clipboard = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Main street 5"));
        Phone.command(app, "FromClipBoard");
        // The clipboard text is passed to the engine once, unchanged.
        assertEquals(1, Engine.calls("OnSetEditText Main street 5").size());
    }
}
