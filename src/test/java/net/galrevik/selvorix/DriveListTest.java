/*
 * Adds two storage volumes, one of them null, and checks the map path list. It then walks the file
 * browser that LoadPLTData opens, from the drive list into the card and back, and leaves it with
 * neutral presses.
 */
package net.galrevik.selvorix;

import static net.galrevik.selvorix.TrackFilesTest.labels;
import static net.galrevik.selvorix.TrackFilesTest.press;
import static net.galrevik.selvorix.TrackFilesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Engine;
import stubs.Phone;

/**
 * With a card beside the phone's storage (and a volume not mounted, which has no folder): the maps
 * list names both, the browser starts at the drive list.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveListTest {
    @Test
    public void severalCardsGiveADriveList() {
        // The card is the third volume, so its folder comes from index 2 on the next line.
        Phone.Storage.volumes.addAll(Arrays.asList(null, "card"));
        File card = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[2];
        var app = Phone.start(Phone.launcher());
        // The list sent to OnSetMapPathes must hold the card's CGMaps folder between a | and a
        // colon.
        assertTrue(Engine.last("OnSetMapPathes")[1].contains("|" + card + "/CGMaps:"));

        Phone.command(app, "LoadPLTData");
        assertEquals("Select SD-card", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // labels() gives the dialog's items joined by |; only two entries may appear, so the null
        // volume adds none.
        String[] drives = labels().split("\\|");
        assertEquals(2, drives.length);
        // The card's label is its name and {#1}, followed by two sizes in GB or MB.
        assertTrue(drives[1], drives[1].matches("Card \\{#1\\}   [0-9.]+ / [0-9.]+ [GM]B"));
        tap(drives[1]);
        assertEquals("{#1}", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Inside the card only the parent entry and an Android folder are listed.
        assertEquals("..|[ Android ]", labels());
        tap("..");
        assertEquals(2, labels().split("\\|").length);

        // From the drive list the neutral button shows the card's listing again. Two more presses
        // end the browser with OnRoutesData null 0 * and leave pltPath at /.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("..|[ Android ]", labels());
        press(AlertDialog.BUTTON_NEUTRAL);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("OnRoutesData null 0 *", String.join(" ", Engine.last("OnRoutesData")));
        assertEquals("/", SelvoRix.pltPath);
    }
}
