/*
 * A Runnable that checks every 5 s how fresh location data is. It only runs while gpsEnabledSince
 * is positive and activityState is -3 or 10, and it reposts itself only while that holds. With no
 * location, or a stale one, it reports an empty fix with accuracy -1 and altitude -1000. Past 60 s
 * it requests a GPS restart, passing reason 1, 2 or 3.
 */
package net.galrevik.selvorix;

import android.location.Location;
import android.location.LocationManager;

class LocationPoller implements Runnable {
    final SelvoRix guide;

    LocationPoller(SelvoRix activity) {
        guide = activity;
    }

    @Override
    public void run() {
        if (SelvoRix.gpsEnabledSince > 0 && (SelvoRix.activityState == -3 || SelvoRix.activityState == 10)) {
            if (SelvoRix.lastLocation == null) {
                if (System.currentTimeMillis() - SelvoRix.gpsEnabledSince > 60000)
                    guide.onGpsRestart(1);
                guide.onGpsFix(0, 0, 0, 0, 0, -1, 0, 0, -1000, 0);
            } else if (SelvoRix.lastLocationTime > 0) {
                long delay = System.currentTimeMillis() - SelvoRix.lastLocationTime;
                if (delay > 60000)
                    guide.onGpsRestart(2);
                if (delay > 10000)
                    guide.onGpsFix(0, 0, 0, 0, 0, -1, 0, 0, -1000, 0);
            } else {
                Location location = SelvoRix.lastLocation;
                if (System.currentTimeMillis() - SelvoRix.gpsEnabledSince > 60000)
                    guide.onGpsRestart(3);
                if (!location.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
                    guide.onGpsFix(0, 0, 0, 0, 0, -1, 0, 0, -1000, 0);
                else {
                    SelvoRix.lastLocation = location;

                    int siv = 7;
                    int alt = -1000;
                    if (location.hasAltitude()) {
                        // The 256 bit marks that altitude is present.
                        siv = 7 | 256;
                        alt = (int) location.getAltitude();
                    }

                    int acc = 0;
                    if (location.hasAccuracy()) {
                        // The accuracy is scaled by 0.15 and clamped to 1..50. For example, 40 m
                        // gives 6, 3 m gives 0 and then 1, and 500 m gives 75 and then 50.
                        acc = (int) (location.getAccuracy() * 0.15);
                        if (acc <= 0)
                            acc = 1;
                        else if (acc > 50)
                            acc = 50;
                    }

                    guide.onGpsFix(location.getLatitude(), location.getLongitude(), 0, 0, location.getTime(), acc, 0, 0, alt, siv);
                }
            }

            SelvoRix.locationHandler.postDelayed(this, 5000);
        }
    }
}
