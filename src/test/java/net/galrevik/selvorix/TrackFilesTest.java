/*
 * Drives the track-file browser and the save dialog through Robolectric's latest AlertDialog.
 * Helpers read its list, tap an entry by label and press a button, each followed by Phone.run(50).
 * The test lays out a Tracks folder at the storage root, loads a PLT track and a GPX track,
 * cancels one, then exports a track under a new name and checks the bytes written.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import selvorix.galrevik.net.R;
import stubs.Engine;
import stubs.Phone;

/** The track-file browser and the save dialog, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class TrackFilesTest {
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The entries the latest dialog lists. */
    static String labels() {
        ListAdapter list = ((ListView) dialog().findViewById(R.id.fileList)).getAdapter();
        StringBuilder sb = new StringBuilder();
        // Entries are joined in adapter order, so each assert on labels also checks the sorting.
        for (int i = 0; i < list.getCount(); ++i) sb.append(i > 0 ? "|" : "").append(list.getItem(i));
        return sb.toString();
    }

    /** The user taps the entry with this label. */
    static void tap(String label) {
        ListView list = dialog().findViewById(R.id.fileList);
        for (int i = 0; i < list.getCount(); ++i)
            if (list.getAdapter().getItem(i).equals(label)) shadowOf(list).performItemClick(i);
        Phone.run(50);
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        Phone.run(50);
    }

    @Test
    public void aChosenTrackReachesTheEngineAndATrackIsSaved() throws IOException {
        // Four levels up from the app's files dir is the folder that holds Android, which the
        // first listing shows beside Tracks.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().getParentFile();
        File tracks = new File(root, "Tracks");
        new File(tracks, "old").mkdirs();
        Files.write(new File(tracks, "home.plt").toPath(), "H,home".getBytes());
        Files.write(new File(tracks, "Trip.PLT").toPath(), "T".getBytes());
        Files.write(new File(tracks, "walk.gpx").toPath(), "<gpx/>".getBytes());
        // The PLT listing must leave out .hidden.plt and walk.gpx, and must include Trip.PLT
        // despite its upper-case extension.
        Files.write(new File(tracks, ".hidden.plt").toPath(), "x".getBytes());
        var app = Phone.start(Phone.launcher());

        Phone.command(app, "LoadPLTData");
        assertEquals("{#0}", shadowOf(dialog()).getTitle().toString());
        assertEquals("..|[ Android ]|[ Tracks ]", labels());
        tap("[ Tracks ]");
        // Folders come first, then files in case-sensitive order: Trip.PLT sorts before home.plt
        // because 'T' precedes 'h'.
        assertEquals("..|[ old ]|Trip.PLT|home.plt", labels());
        // The neutral button climbs back to the parent folder.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("..|[ Android ]|[ Tracks ]", labels());
        tap("[ Tracks ]");
        tap("home.plt");
        // Engine records the file's text, its length of 6 and its name.
        assertEquals("OnRoutesData H,home 6 home.plt", String.join(" ", Engine.last("OnRoutesData")));

        Phone.command(app, "LoadGPXData");
        tap("[ Tracks ]");
        assertEquals("..|[ old ]|walk.gpx", labels());
        press(AlertDialog.BUTTON_NEGATIVE);
        // A cancel still reaches the engine, as null data with length 0 and the name *.
        assertEquals("OnRoutesData null 0 *", String.join(" ", Engine.last("OnRoutesData")));
        Phone.command(app, "LoadGPXData");
        // The next dialog is expected to open in the folder where the cancelled one was left.
        assertEquals("{#0}/Tracks", shadowOf(dialog()).getTitle().toString());

        Phone.command(app, "ExportTrack " + new File(tracks, "home.plt"));
        tap("[ Tracks ]");
        EditText name = dialog().findViewById(R.id.editFileName);
        // The name field starts out holding the exported file's name.
        assertEquals("home.plt", name.getText().toString());
        name.setText("");
        press(AlertDialog.BUTTON_POSITIVE);
        // An empty name is refused with a toast and the dialog stays open, so the next tap still
        // works in it.
        assertEquals("Enter filename!", ShadowToast.getTextOfLatestToast());
        tap("[ old ]");
        ((EditText) dialog().findViewById(R.id.editFileName)).setText("evening");
        press(AlertDialog.BUTTON_POSITIVE);
        // The name evening gets .plt added, and the copy holds the bytes of home.plt.
        assertArrayEquals("H,home".getBytes(), Files.readAllBytes(new File(tracks, "old/evening.plt").toPath()));
    }
}
