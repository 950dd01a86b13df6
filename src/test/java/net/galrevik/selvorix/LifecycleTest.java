/*
 * Walks a started activity through pause, resume, stop, low memory and restart, checking the
 * engine messages each step sends. It also checks that resume rebuilds the search dialog and that
 * a disconnected mobile network is reported as network state 2.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void pauseStopAndSystemStateReachTheEngine() {
        var app = Phone.start(Phone.launcher());
        SelvoRix activity = app.get();
        // kbd 1 opens the search dialog, so that pause and resume can be seen acting on it.
        Phone.command(app, "kbd 1");
        SearchDialog search = activity.searchDialog;
        assertTrue(search.isShowing());

        app.pause();
        assertEquals(1, Engine.calls("OnNativeSystemMessage 1427 1000 ").size());
        assertFalse(search.isShowing());
        app.resume();
        // Resume must create a new dialog rather than show the old one again.
        assertNotSame(search, activity.searchDialog);
        assertTrue(activity.searchDialog.isShowing());

        app.pause().stop();
        // Stopping must call ReleaseNativePaint and send message 1425 once; onLowMemory sends 1425
        // a second time.
        assertFalse(Engine.calls("ReleaseNativePaint").isEmpty());
        assertEquals(1, Engine.calls("OnNativeSystemMessage 1425 ").size());
        activity.onLowMemory();
        assertEquals(2, Engine.calls("OnNativeSystemMessage 1425 ").size());
        app.start().resume();

        // The count taken here means SetNetworkState must add exactly one call.
        int states = Engine.calls("OnSetNetworkState ").size();
        ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A DISCONNECTED mobile network; the engine must then get 2 as the first argument.
        shadowOf(net).addNetwork(ShadowNetwork.newInstance(9), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        Phone.command(app, "SetNetworkState");
        assertEquals(states + 1, Engine.calls("OnSetNetworkState ").size());
        assertEquals("2", Engine.last("OnSetNetworkState")[1]);
        // RunGC must leave the activity running.
        Phone.command(app, "RunGC");
        assertFalse(activity.isFinishing());
    }
}
