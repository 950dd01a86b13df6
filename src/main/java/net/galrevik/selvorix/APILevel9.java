/*
 * Locks the activity to reverse landscape when rotation is 0, and to reverse portrait for any
 * other value.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;

@TargetApi(9)
class APILevel9 {

	// functions introduced in API level 9 
	
	static void setReversedOrientation(Activity act, int rotation) {
		act.setRequestedOrientation((rotation == 0 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
			ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT));
	}
}
