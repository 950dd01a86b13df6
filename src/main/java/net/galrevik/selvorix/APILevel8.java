/*
 * Reads display rotation and requests or abandons transient, duckable audio focus. Below level 8
 * it returns AUDIOFOCUS_REQUEST_FAILED without calling the focus methods.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;

@TargetApi(8)
class APILevel8 {

	// functions introduced in API level 8

	static int getDisplayRotation(Display disp) {
		return disp.getRotation();
	}

	static int abandoneAudioFocus(AudioManager aMgr, AudioFocusHelper listener) {
		return (Build.VERSION.SDK_INT >= 8 ? aMgr.abandonAudioFocus(listener) : AudioManager.AUDIOFOCUS_REQUEST_FAILED);
	}
	
	static int requestAudioFocus(AudioManager aMgr, AudioFocusHelper listener, int streamType) {
		// Pass the same AudioFocusHelper instance to abandoneAudioFocus later, because the manager
		// identifies the focus holder by its listener.
		return (Build.VERSION.SDK_INT >= 8 ? aMgr.requestAudioFocus(listener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) :
			AudioManager.AUDIOFOCUS_REQUEST_FAILED);
	}
}
