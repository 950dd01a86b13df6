package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void pauseStopAndSystemStateReachTheEngine() {
        var app = Phone.start(Phone.launcher());
        SelvoRix activity = app.get();
        Phone.command(app, "kbd 1");
        SearchDialog search = activity.searchDialog;
        assertTrue(search.isShowing());

        app.pause();
        assertEquals(1, Engine.calls("OnNativeSystemMessage 1427 1000 ").size());
        assertFalse(search.isShowing());
        app.resume();
        assertNotSame(search, activity.searchDialog);
        assertTrue(activity.searchDialog.isShowing());

        app.pause().stop();
        assertFalse(Engine.calls("ReleaseNativePaint").isEmpty());
        assertEquals(1, Engine.calls("OnNativeSystemMessage 1425 ").size());
        activity.onLowMemory();
        assertEquals(2, Engine.calls("OnNativeSystemMessage 1425 ").size());
        app.start().resume();

        int states = Engine.calls("OnSetNetworkState ").size();
        Phone.command(app, "SetNetworkState");
        assertEquals(states + 1, Engine.calls("OnSetNetworkState ").size());
        Phone.command(app, "RunGC");
        assertFalse(activity.isFinishing());
    }
}
