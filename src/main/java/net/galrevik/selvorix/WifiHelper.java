/*
 * Turns Wi-Fi on or off below Android Q and returns whether that succeeded; on Q and later it does
 * nothing and returns false.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.net.wifi.WifiManager;
import android.os.Build;

@TargetApi(29)
class WifiHelper
{
    static boolean setWifiEnabled(WifiManager wifi,boolean on)
    {
        boolean ok = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // Exceptions from these calls are swallowed, and ok keeps the value it had when
                // one was thrown.
                ok = wifi.setWifiEnabled(on);
                if (ok && on) {
                    // wait for WIFI_STATE_ENABLED, switch back off on timeout
                    int attempts = 50;
                    // Polls up to 50 times with 100 ms between checks, about 5 s in all.
                    do {
                        if (3 == wifi.getWifiState()) break;
                        SelvoRix.sleepQuietly(100);
                    }
                    while (--attempts > 0);
                    // attempts reaches 0 only when every poll failed; a break leaves it positive.
                    if (attempts <= 0) {
                        wifi.setWifiEnabled(false);
                        ok = false;
                    }
                }
            }
            catch (Exception ex) { }
        }
        return ok;
    }
}
