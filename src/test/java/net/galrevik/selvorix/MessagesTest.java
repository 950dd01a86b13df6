/*
 * Drives the app with three text commands and checks that each reaches the user through a
 * different channel: "msg" opens an alert dialog, "toastshort" shows a toast, and "notification"
 * posts a notification titled SelvoRix. Each check reads Robolectric's shadow of the matching
 * system object right after the command returns.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Test
    public void messagesToastsAndNotifications() {
        var app = Phone.start(Phone.launcher());
        Phone.command(app, "msg Road closed");
        // The message keeps the blank that follows the word "msg", so the expected text starts
        // with a space.
        assertEquals(" Road closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Phone.command(app, "toastshort Short one");
        assertTrue(ShadowToast.showedToast("Short one"));
        Phone.command(app, "notification Traffic ahead");
        NotificationManager nm = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 2, so the app must post it under that id for this
        // lookup to find it.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("Traffic ahead", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("SelvoRix", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
