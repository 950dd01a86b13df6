/*
 * Drives the app's touch handling with synthetic MotionEvents and checks the engine messages it
 * produces, as Engine records them. One test sends a one-finger tap and drag through a started
 * app's surface. The other feeds two-finger moves straight to a bare GuideSurfaceView and reads
 * the scale and angle out of message 292.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    /**
     * Builds an event with one pointer per x,y pair, with ids counting up from 0; an odd trailing
     * value is dropped by the integer halving. Down time and event time are both now. The
     * two-finger cases still pass plain ACTION_MOVE, so between events only the pointer count
     * changes.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; ++i) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The last gesture message's scale and angle. */
    private static double[] last292() {
        // Engine records the name, then msg and the nine arguments separated by spaces, so fields
        // 6 and 7 are the first two doubles.
        String[] f = Engine.last("OnNativeSystemMessage 292 ");
        return new double[] { Double.parseDouble(f[6]), Double.parseDouble(f[7]) };
    }

    @Test
    public void tapAndDragReachTheEngine() {
        var app = Phone.start(Phone.launcher());
        GuideSurfaceView view = Phone.surface(app.get());
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100.4f, 200.6f));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 210));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 110, 210));
        // 100.4 and 200.6 are expected as 100 and 201, so coordinates are rounded, not truncated.
        assertEquals(1, Engine.calls("OnNativeSystemMessage 288 100 201 ").size());
        assertEquals(1, Engine.calls("OnNativeSystemMessage 290 110 210 -1 -1 ").size());
        assertEquals(1, Engine.calls("OnNativeSystemMessage 289 110 210 ").size());
    }

    /** Two fingers: zoom once their distance changes by a tenth, else rotation past 5 degrees. */
    @Test
    public void twoFingerGestures() {
        // The activity is only built, not created, and the calls are cleared, so the counts below
        // see only this view's messages.
        SelvoRix activity = Robolectric.buildActivity(SelvoRix.class).get();
        GuideSurfaceView view = new GuideSurfaceView(activity, activity);
        Engine.calls.clear();

        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 400));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 400, 300, 400));
        // When the second finger lands, 291 0 is expected to open the gesture, and 292 to carry
        // the midpoint (100+300)/2 = 200, 400 with scale 1 and angle 0.
        assertEquals(1, Engine.calls("OnNativeSystemMessage 291 0 ").size());
        assertEquals("OnNativeSystemMessage 292 200 400 0 0 1.0 0.0 0.0 0.0", Engine.calls("OnNativeSystemMessage 292").get(0));
        // A distance of 190 against 200 is a 5% change and the angle stays 0, so no second 292 is
        // expected.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 105, 400, 295, 400));
        assertEquals(1, Engine.calls("OnNativeSystemMessage 292").size());
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 400, 350, 400));
        // At a distance of 300 the scale is the start distance over the current one, 200/300, not
        // the inverse.
        assertEquals(200.0 / 300, last292()[0], 1e-9);
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 400, 360, 400));
        // The scale is still measured from the first distance of 200, not from the previous 300.
        assertEquals(200.0 / 320, last292()[0], 1e-9);
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 400));
        // Dropping to one finger and lifting it ends the gesture with 291 1, and no 289 tap-up is
        // sent at all.
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 40, 400));
        assertEquals(1, Engine.calls("OnNativeSystemMessage 291 1 ").size());
        assertTrue(Engine.calls("OnNativeSystemMessage 289").isEmpty());

        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 400));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 400, 300, 400));
        // Both fingers turn 10 degrees about the midpoint at radius 100, so their distance stays
        // 200 and the scale is expected to be exactly 1.
        double a = Math.toRadians(10);
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - 100 * (float) Math.cos(a), 400 + 100 * (float) Math.sin(a),
            200 + 100 * (float) Math.cos(a), 400 - 100 * (float) Math.sin(a)));
        assertEquals(1.0, last292()[0], 0);
        assertEquals(10, last292()[1], 0.5);
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 400));
        assertEquals(2, Engine.calls("OnNativeSystemMessage 291 1 ").size());
    }
}
