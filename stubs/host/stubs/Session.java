// The start's session on the phone stand-in (see Start).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.galrevik.selvorix.SelvoRix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Session {
    @Test
    public void run() {
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").split("\n")));
        args.remove("");
        Intent intent = !args.isEmpty() && args.get(0).matches("[a-z]+:\\S*")
            ? new Intent(Intent.ACTION_VIEW, Uri.parse(args.remove(0))) : Phone.launcher();
        ActivityController<SelvoRix> app = Phone.start(intent);
        for (String command : args) Phone.command(app, command);
        SelvoRix activity = app.get();
        Phone.press(activity, KeyEvent.KEYCODE_BACK);
        Phone.until(activity::isFinishing, 5000);

        synchronized (Engine.calls) {
            for (String call : Engine.calls) System.out.println("engine: " + call);
        }
        int[] buffer = ReflectionHelpers.getStaticField(SelvoRix.class, "pixelBuffer");
        System.out.println("screen: pixel buffer " + (buffer == null ? "none" : Integer.toHexString(buffer[0])));
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            System.out.println("dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName()));
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("started: " + started);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("app: " + (activity.isFinishing() ? "finished" : "running"));
    }
}
