/*
 * Checks the bitmap the engine paints into. At start it is 480 by 800 and filled with the engine
 * stub's COLOUR. A surface change made while the activity is stopped takes effect after resume: it
 * sends system message 4432 with the new size and regrows the buffer to 600 times 976 pixels. The
 * second test feeds sizes to a bare view and checks how they snap.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    @Test
    public void framesLandInTheBufferAndANewSizeReachesTheEngine() {
        var app = Phone.start(Phone.launcher());
        assertEquals(480, SelvoRix.bitmapWidth);
        assertEquals(800, SelvoRix.bitmapHeight);
        assertEquals(Engine.COLOUR, SelvoRix.pixelBuffer[0]);

        app.pause().stop();
        GuideSurfaceView view = Phone.surface(app.get());
        // The size arrives while the activity is stopped; the wait after resume shows it is
        // applied only later.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, 600, 976);
        app.start().resume();
        assertTrue(Phone.until(() -> SelvoRix.bitmapWidth == 600, 5000));
        assertEquals(1, Engine.calls("OnNativeSystemMessage 4432 600 976 ").size());
        assertEquals(600 * 976, SelvoRix.pixelBuffer.length);
        assertEquals(Engine.COLOUR, SelvoRix.pixelBuffer[600 * 976 - 1]);
    }

    /** Sizes a few pixels off a known screen snap to it; odd widths round up to even. */
    @Test
    public void surfaceSizesSnap() {
        SelvoRix.nativeWindowAlive = false;
        // The activity is only built, not set up, so surfaceChanged runs on a view that has no
        // engine window behind it.
        SelvoRix activity = Robolectric.buildActivity(SelvoRix.class).get();
        GuideSurfaceView view = new GuideSurfaceView(activity, activity);
        // Each case lists width and height in, then width and height out: 481 rounds up to 482,
        // height 430 snaps to 432, width 440 goes down to 438, and 500 by 900 is left alone.
        int[][] cases = { { 320, 430, 320, 432 }, { 481, 800, 482, 800 }, { 480, 780, 480, 782 },
            { 440, 320, 438, 320 }, { 1024, 550, 1024, 552 }, { 500, 900, 500, 900 } };
        for (int[] c : cases) {
            view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, c[0], c[1]);
            assertEquals(c[2] + "x" + c[3], SelvoRix.viewWidth + "x" + SelvoRix.viewHeight);
        }
    }
}
