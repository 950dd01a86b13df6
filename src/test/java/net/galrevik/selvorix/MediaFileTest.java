/*
 * Exercises GetMediaFile with a cancelled and then a completed picker, GetCameraFile with a photo
 * written through the app's file provider, and a GalleryResult extra on a new intent. Each
 * successful route must produce exactly one cgcmd mediafile call.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

/** A picked picture, a photo, or a gallery's hand-over ends as cgcmd mediafile at the engine. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileTest {
    @Test
    public void pickedAndTakenPicturesReachTheEngine() {
        // An app for image capture is registered, so GetCameraFile has a camera to start.
        Phone.hasAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        var app = Phone.start(Phone.launcher());
        SelvoRix activity = app.get();

        Phone.command(app, "GetMediaFile");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick must send nothing, which the later count of exactly one mediafile call
        // confirms.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A MediaStore row gives a content URI and its DATA path; the engine must receive that
        // path, not the URI.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "bridge.jpg");
        Uri picture = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor c = activity.getContentResolver().query(picture, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        Phone.command(app, "GetMediaFile");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, Engine.calls("OnExtCommand cgcmd mediafile").size());
        assertEquals(1, Engine.calls("OnExtCommand cgcmd mediafile " + path).size());

        Phone.command(app, "GetCameraFile");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI under the provider authority's FileCache, named by
        // its last segment.
        assertEquals("content://selvorix.galrevik.net.provider/FileCache/" + Uri.parse(output.toString()).getLastPathSegment(), output.toString());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        String photo = Engine.last("OnExtCommand cgcmd mediafile ")[3];
        // The engine gets the file path: FileCache and that same name under the external files
        // directory.
        assertEquals(new File(activity.getExternalFilesDir(null), "FileCache/" + output.getLastPathSegment()).getPath(), photo);

        // A new intent with a GalleryResult extra passes its path through unchanged.
        app.newIntent(new Intent().putExtra("GalleryResult", "/sdcard/DCIM/park.jpg"));
        assertTrue(Engine.calls("OnExtCommand cgcmd mediafile /sdcard/DCIM/park.jpg").size() == 1);
    }
}
