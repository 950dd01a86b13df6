/*
 * Wraps multitouch, audio channel, battery and input-type calls from API level 5 in static
 * helpers. The SDK checks return older fallback constants when the device runs below level 5.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

// classes that require functions introduced in API level 5

@TargetApi(Build.VERSION_CODES.ECLAIR)
class APILevel5 {

	// a few functions introduced in API level 5
	
	static boolean hasExtraPointer(MotionEvent e) {
		// A second pointer exists only when the count exceeds one. getX2 and getY2 read pointer
		// index 1, so callers check this first.
		return (e.getPointerCount() > 1);
	}
	
	static float getX2(MotionEvent e) {
		return e.getX(1);
	}
	
	static float getY2(MotionEvent e) {
		return e.getY(1);
	}
	
	static int getAudioChannelOutCfg() {
		return (Build.VERSION.SDK_INT >= 5 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_CONFIGURATION_MONO);
	}
	static int getAudioChannelInCfg() {
		return (Build.VERSION.SDK_INT >= 5 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_CONFIGURATION_MONO);
	}
	
	static int getBatteryLevel(Intent intent) {
		int level = -1;
		int scale = -1;
		level = intent.getIntExtra("level", -1);
		scale = intent.getIntExtra("scale", -1);
		// A missing level or scale extra yields -1 rather than a percentage.
		if( level < 0 || scale < 0 )
			return -1;
		// Scales the level to a percentage, e.g. level 45 of scale 50 gives 45*100/50 = 90.
		return level * 100 / scale;
	}

	static int getBatteryCharging(Intent intent) {
		int status = -1;
		status = intent.getIntExtra("status", -1);
		return (status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL ? 1 : 0);
	}
	
	static int getKbdNoSuggestion() {
		return (Build.VERSION.SDK_INT >= 5 ? EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS : 0); 
	}
}
