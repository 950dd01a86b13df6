/*
 * Maps each orientation command to the activity's requested orientation. Off locks the screen to
 * portrait, On leaves the orientation unspecified, and User follows the user's own setting. The
 * two last commands are checked only for whether they change what User set.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {
    @Test
    public void orientationCommands() {
        var app = Phone.start(Phone.launcher());
        SelvoRix activity = app.get();
        Phone.command(app, "Orientation-Off");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Phone.command(app, "Orientation-On");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        Phone.command(app, "Orientation-User");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        // After User, neither Landscape nor Portrait changes the requested orientation; it is
        // still USER when checked below.
        Phone.command(app, "Orientation-Landscape");
        Phone.command(app, "Orientation-Portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }
}
