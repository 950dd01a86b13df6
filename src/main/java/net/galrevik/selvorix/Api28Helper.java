/*
 * Reports the package version code, a coarse network type and the foreground-service permission
 * state across platform levels. getNetworkType returns 0 for no network, 1 for cellular, Bluetooth
 * and similar links, 2 for Wi-Fi and 3 for Ethernet or VPN; from P on it inspects every network
 * and reports the best class, below P only the active network.
 */
package net.galrevik.selvorix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

@TargetApi(28)
class Api28Helper
{
    static int getVersionCode(PackageInfo info)
    {
        // On P and later the int cast keeps the low 32 bits of the long code, which hold
        // versionCode; a major version in the upper bits is dropped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? info.versionCode : (int)info.getLongVersionCode();
    }

    static int getNetworkType(ConnectivityManager conmgr)
    {
        int result = 0;
        if (conmgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Bit 0x01 marks a cellular-class link, 0x02 Wi-Fi and 0x04 Ethernet or VPN; bits
                // from all networks are combined.
                int flags = 0;
                Network[] networks = conmgr.getAllNetworks();
                for (int i = 0; i < networks.length; ++i) {
                    NetworkCapabilities caps = conmgr.getNetworkCapabilities(networks[i]);
                    // A network that disconnected since the listing has no capabilities.
                    if (caps == null) continue;
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                        flags |= 0x01;
                    }
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) flags |= 0x02;
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) flags |= 0x04;
                }
                // The highest class wins: cellular plus Wi-Fi gives flags 0x03 and a result of 2,
                // and any VPN gives 3.
                if ((flags & 0x04) != 0) result = 3;
                else if ((flags & 0x02) != 0) result = 2;
                else if ((flags & 0x01) != 0) result = 1;
            }
            else {
                NetworkInfo ni = conmgr.getActiveNetworkInfo();
                // No active network maps to -1, which matches no case and leaves the result 0.
                int type = ni == null ? -1 : ni.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                        result = 1;
                        break;
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        result = 1;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                        result = 2;
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        result = 3;
                        break;
                }
            }
        }
        return result;
    }

    static void requestForegroundPermission(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                // 64 is the request code the activity's permission result callback receives for
                // this request.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.FOREGROUND_SERVICE}, 64);
            }
        }
    }
}
