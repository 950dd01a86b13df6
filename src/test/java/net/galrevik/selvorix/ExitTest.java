/*
 * Checks that the back key finishes the activity within 5000 ms and removes every location
 * listener that GPSOn registered. Pause, stop and destroy must then end the process as
 * Phone.endsProcess sees it.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Test
    public void backEndsTheEngineAndTheApp() {
        var app = Phone.start(Phone.launcher());
        SelvoRix activity = app.get();
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Phone.command(app, "GPSOn");
        // The non-empty check proves that GPSOn registered listeners, so the later empty check
        // shows that back removed them.
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());

        Phone.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(Phone.until(activity::isFinishing, 5000));
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
        assertTrue(Phone.endsProcess(() -> app.pause().stop().destroy()));
    }
}
