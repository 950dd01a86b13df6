/*
 * Wraps two level-9 calls: forcing a reverse screen orientation and reading a network interface's
 * hardware address.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import java.net.NetworkInterface;

@TargetApi(9)
class Api9Helper
{
    static void setOrientation(Activity act,int orient)
    {
        // An orient of 0 selects reverse landscape; every other value selects reverse portrait.
        act.setRequestedOrientation(orient == 0 ?
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

    }

    static byte[] getHardwareAddress(NetworkInterface iface)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                return iface.getHardwareAddress();
            } catch (Exception ex) {
            }
        }
        // Reached below Gingerbread or when the lookup threw, so callers must treat null as no
        // address.
        return null;
    }
}
