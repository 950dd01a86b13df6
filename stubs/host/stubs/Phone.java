// Stand-in for the phone and its user: the host parts Robolectric does not do as a phone does.
// The app's storage under Android/data/<package>/files on each volume (the phone's own, and a
// card a test puts in), the clock at today's date, granted permissions, an ANDROID_ID, GPS and
// network location, the compass sensors, a microphone, a media player that plays any file or
// stream, a bound GPSService, a 480x800 surface, the SEND entry for engine commands, a main loop
// that runs while the app's threads work, and the process end that System.exit is.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.galrevik.selvorix.GPSService;
import net.galrevik.selvorix.GuideSurfaceView;
import net.galrevik.selvorix.SelvoRix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

public class Phone {
    public static final String CMD_TYPE = "vnd.android.cursor.item/vnd.net.galrevik.selvorix.cmd";
    public static final String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA, Manifest.permission.FOREGROUND_SERVICE };

    /** The app's storage as a phone lays it out: <volume>/Android/data/<package>/files. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Storage extends ShadowContextImpl {
        /** The phone's volumes: its own storage first, then any card a test puts in (null: not mounted). */
        public static final List<String> volumes = new ArrayList<>(List.of("sdcard"));

        @Implementation
        @Override
        protected File getExternalFilesDir(String type) {
            return getExternalFilesDirs(type)[0];
        }

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File[] dirs = new File[volumes.size()];
            for (int i = 0; i < dirs.length; ++i) {
                if (volumes.get(i) == null) continue;
                // Unlike a phone, where these folders live on shared storage, each volume here is
                // a folder inside the directory that holds the app's cache directory; a null
                // volume leaves a null entry, as Android gives for an unmounted one.
                dirs[i] = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(),
                    volumes.get(i) + "/Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
                if (type != null) dirs[i] = new File(dirs[i], type);
                dirs[i].mkdirs();
            }
            return dirs;
        }
    }

    /** The process end that System.exit stands for: it ends the app, not the JVM that hosts it. */
    static class ProcessEnd extends SecurityException {
    }

    /** Runs the user's action and the main loop after it; true when the app ended its process. */
    public static boolean endsProcess(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Where System.exit would end the JVM, this throws ProcessEnd instead, and
                // checkPermission accepts every check so the manager blocks nothing else.
                throw new ProcessEnd();
            }
        });
        try {
            action.run();
            run(100);
            return false;
        } catch (ProcessEnd end) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** What the phone and its user give before the app starts. */
    public static void prepare(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Any source, even a missing file, plays as 1000 ms of media with no preparation delay,
        // where a real player would fail to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample;

            /** The microphone hears a ramp, at 16 kHz 16-bit mono speed. */
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; ++i) buffer[offset + i] = (byte) sample++;
                try {
                    // 16 kHz 16-bit mono is 32 bytes per ms, so a 3200-byte read sleeps 100 ms; an
                    // interrupt makes the read return 0 bytes.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        shadowOf(app).grantPermissions(permissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0ab2c3d4e5f6");
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION })
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        GPSService service = Robolectric.buildService(GPSService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, GPSService.class), service.onBind(new Intent(app, GPSService.class)));
    }

    /** The phone has an app that answers intent (a camera, a speech recognizer). */
    public static void hasAppFor(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.app";
        app.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static Intent send(String command) {
        return new Intent(Intent.ACTION_SEND).setType(CMD_TYPE).putExtra(Intent.EXTRA_TEXT, command);
    }

    /** Starts the app with all permissions granted, gives it its surface, and waits for a frame. */
    public static ActivityController<SelvoRix> start(Intent intent) {
        prepare(PERMISSIONS);
        return show(Robolectric.buildActivity(SelvoRix.class, intent.setClassName(
            RuntimeEnvironment.getApplication(), SelvoRix.class.getName())).setup());
    }

    /** The surface appears at 480x800 and the first frame is painted. */
    public static ActivityController<SelvoRix> show(ActivityController<SelvoRix> controller) {
        GuideSurfaceView view = surface(controller.get());
        // Robolectric makes no real surface, so the holder callbacks a phone would fire are called
        // here by hand, created before changed.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, 480, 800);
        until(() -> !Engine.calls("OnNativePaint").isEmpty(), 10000);
        return controller;
    }

    public static GuideSurfaceView surface(SelvoRix activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (GuideSurfaceView) content.getChildAt(0);
    }

    /** A command from another app through the SEND entry; the engine runs it back. */
    public static void command(ActivityController<SelvoRix> controller, String command) {
        controller.newIntent(send(command));
        run(300);
    }

    /** The user presses and releases a key. */
    public static void press(SelvoRix activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(100);
    }

    /** Runs the main loop while the app's threads work, until done or the time is up. */
    public static boolean until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void run(long millis) {
        until(() -> false, millis);
    }
}
