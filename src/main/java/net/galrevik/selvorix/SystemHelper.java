/*
 * Groups small version-dependent helpers: the mono channel configs for playback and recording,
 * second-pointer touch coordinates, and charge state and level read from a battery status intent.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
class SystemHelper
{
    static int getLayoutFlag()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ? 524288 : 0;
    }

    static int getOutputChannelConfig()
    {
        // Below level 5 the single legacy mono constant serves both output and input.
        return Build.VERSION.SDK_INT >= 5 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
    }

    static int getAudioChannelConfig()
    {
        return Build.VERSION.SDK_INT >= 5 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
    }

    static boolean hasSecondPointer(MotionEvent ev)
    {
        return ev.getPointerCount() > 1;
    }

    /**
     * Callers must check hasSecondPointer first; index 1 is out of range when only one pointer is
     * down.
     */
    static float getSecondX(MotionEvent ev)
    {
        return ev.getX(1);
    }

    static float getSecondY(MotionEvent ev)
    {
        return ev.getY(1);
    }

    static int isCharging(Intent battery)
    {
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
        // A full battery counts as charging; a missing status gives 0.
        return (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0;
    }

    static int getBatteryPercent(Intent battery)
    {
        int result = -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale >= 0) {
            // Integer percentage: level 45 on scale 50 gives 90. The result stays -1 if either
            // extra is missing.
            result = (level*100)/scale;
        }
        return result;
    }
}
