// Stand-in for the phone and its user: the host parts Robolectric does not do as a phone does.
// The app's storage under Android/data/<package>/files, granted permissions, an ANDROID_ID, a
// bound GPSService, a 480x800 surface, the SEND entry for engine commands, a main loop that runs
// while the app's threads work, and a process end that System.exit stands for.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import java.io.File;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import net.galrevik.selvorix.GPSService;
import net.galrevik.selvorix.GuideSurfaceView;
import net.galrevik.selvorix.SelvoRix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

public class Phone {
    public static final String CMD_TYPE = "vnd.android.cursor.item/vnd.net.galrevik.selvorix.cmd";
    public static final String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA, Manifest.permission.FOREGROUND_SERVICE };

    /** The app's storage as a phone lays it out: <volume>/Android/data/<package>/files. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Storage extends ShadowContextImpl {
        @Implementation
        @Override
        protected File getExternalFilesDir(String type) {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(),
                "sdcard/Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
            if (type != null) dir = new File(dir, type);
            dir.mkdirs();
            return dir;
        }
    }

    /** The process end: System.exit ends the app, not the JVM that hosts it. */
    public static class ProcessEnd extends SecurityException {
        public final int status;

        ProcessEnd(int status) {
            super("process exit " + status);
            this.status = status;
        }
    }

    public static void catchExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnd(status);
            }
        });
    }

    /** What the phone and its user give before the app starts. */
    public static void prepare(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0ab2c3d4e5f6");
        GPSService service = Robolectric.buildService(GPSService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, GPSService.class), service.onBind(new Intent(app, GPSService.class)));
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

    /** Runs the main loop while the app's threads work, until done or the time is up. */
    public static boolean until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
