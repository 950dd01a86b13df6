/*
 * Wraps audio focus, display rotation and external files calls, returning a failure value or null
 * below level 8 instead of calling APIs that do not exist there.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;

import java.io.File;

@TargetApi(8)
class Api8Helper
{
    static int abandonFocus(AudioManager audioMgr,AudioFocusHandler handler)
    {
        return Build.VERSION.SDK_INT >= 8 ? audioMgr.abandonAudioFocus(handler) : AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    static int requestFocus(AudioManager audioMgr,AudioFocusHandler handler,int streamType)
    {
        // Focus is requested as transient with ducking allowed, so other players may keep playing
        // at a lower volume; the same handler must be passed to abandonFocus to release it.
        return Build.VERSION.SDK_INT >= 8 ? audioMgr.requestAudioFocus(handler, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) : AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    static int getRotation(Display disp)
    {
        return disp.getRotation();
    }

    static String getCallingPackageExtra()
    {
        return "calling_package";
    }

    static String getExternalFilesPath(Context context)
    {
        if (Build.VERSION.SDK_INT >= 8) {
            // getExternalFilesDir gives null when shared storage is unavailable, which also leads
            // to a null result.
            File dir = context.getExternalFilesDir(null);
            if (dir != null) return dir.getAbsolutePath();
        }
        return null;
    }
}
