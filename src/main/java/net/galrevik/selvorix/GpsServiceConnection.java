/*
 * Keeps guide.gpsService in step with the service binding, setting it on connect and clearing it
 * on disconnect, but only for components whose class name ends in "GPSService".
 */
package net.galrevik.selvorix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class GpsServiceConnection implements ServiceConnection
{
    final SelvoRix guide;

    GpsServiceConnection(SelvoRix act) {
        guide = act;
    }

    @Override
    public void onServiceConnected(ComponentName cn,IBinder svc) {
        if (cn.getClassName().endsWith("GPSService")) {
            // The cast assumes the service returned a GPSBinder, which holds only for a local
            // binding.
            guide.gpsService = ((GPSBinder)svc).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
        if (cn.getClassName().endsWith("GPSService")) {
            guide.gpsService = null;
        }
    }
};
