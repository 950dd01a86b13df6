/*
 * Fetches the micro-size media store thumbnail for an image id, resolving it through the
 * application context's content resolver rather than the activity's.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;

@TargetApi(Build.VERSION_CODES.ECLAIR)
class GalleryAPILevel5 {
	
	// thumbnails introduced in API level 5
	
	public static Bitmap getThumbnail(Activity act, long photoID) {
		return MediaStore.Images.Thumbnails.getThumbnail(act.getApplicationContext().getContentResolver(), photoID,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
	}
}
