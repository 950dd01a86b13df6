/*
 * Turns each battery broadcast it receives into native system message 1409, carrying the percent
 * from SystemHelper.getBatteryPercent and the charging flag from SystemHelper.isCharging, with the
 * remaining arguments zero.
 */
package net.galrevik.selvorix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver {
    final SelvoRix guide;

    BatteryReceiver(SelvoRix activity) {
        guide = activity;
    }

    @Override
    public void onReceive(Context context, Intent batteryStatus) {
        int level = SystemHelper.getBatteryPercent(batteryStatus);
        // Negative levels are dropped, so message 1409 only ever carries a level of zero or more.
        if (level >= 0)
            SelvoRix.OnNativeSystemMessage(1409, level, SystemHelper.isCharging(batteryStatus), 0, 0, 0, 0, 0, 0);
    }
}
