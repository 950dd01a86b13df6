/*
 * A bound service that hands out a GPSBinder built around itself from onBind. On API 26 and later
 * it goes to the foreground with a low-importance notification on the "gps" channel. If no
 * notification can be built, because the system is older, no NotificationManager is available or
 * any step throws, onCreate clears SelvoRix.useForegroundService instead. onStartCommand returns
 * START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import selvorix.galrevik.net.R;

public class GPSService extends Service {
    /**
     * The same binder instance is returned to every client that binds.
     */
    private final GPSBinder binder = new GPSBinder(this);

    @TargetApi(Build.VERSION_CODES.O)
    private Notification createNotification() {
        if (Build.VERSION.SDK_INT < 26)
            return null;
        try {
            // Tapping the notification opens SelvoRix.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SelvoRix.class), PendingIntent.FLAG_UPDATE_CURRENT);
            String NOTIFICATION_CHANNEL_ID = "gps";
            String channelName = "GPS";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager == null)
                return null;
            manager.createNotificationChannel(chan);
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID).setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
            notificationBuilder.setContentText("Running");
            notificationBuilder.setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            // FLAG_NO_CLEAR stops the user from clearing the notification while the service runs.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            return notification;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent b) {
        return binder;
    }

    @Override
    public void onCreate() {
        Notification notification = createNotification();
        // With a notification the service enters the foreground under id 1.
        if (notification == null)
            SelvoRix.useForegroundService = false;
        else
            startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent s, int flags, int sid) {
        super.onStartCommand(s, flags, sid);
        return Service.START_NOT_STICKY;
    }
}
