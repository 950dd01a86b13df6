/*
 * Reads the telephony device identifier, from slot 0 on Android M and later, and returns null when
 * the manager is null or the call throws, as with a SecurityException when phone-state permission
 * is missing.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.TelephonyManager;

@TargetApi(23)
class DeviceIdHelper
{
    static String getDeviceId(TelephonyManager tel)
    {
        String id = null;
        if (tel != null) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    id = tel.getDeviceId();
                }
                else {
                    id = tel.getDeviceId(0);
                }
            }
            catch (SecurityException ex) {
            }
            catch (Exception ex) { }
        }
        return id;
    }
}
