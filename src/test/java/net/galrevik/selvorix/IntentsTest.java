/*
 * Sends geo: and map-link view intents to the activity and compares the cgcmd view command that
 * reaches OnExtCommand, covering coordinates, zoom, labels and points that give no command.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {
    /**
     * Compares the OnExtCommand count before and after newIntent. substring(13) drops the 13
     * characters of "OnExtCommand ", and null means the intent added no command.
     */
    private static String view(org.robolectric.android.controller.ActivityController<SelvoRix> app, String uri) {
        int before = Engine.calls("OnExtCommand").size();
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        List<String> calls = Engine.calls("OnExtCommand");
        return calls.size() > before ? calls.get(calls.size() - 1).substring(13) : null;
    }

    @Test
    public void linksFromOtherAppsOpenTheMap() {
        var app = Phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.75,37.61?z=12")));
        assertEquals(1, Engine.calls("OnExtCommand cgcmd view 55.75 37.61 361 -1 1000000 {N55.75000 E37.61000}").size());
        // Of a saddr and daddr pair only the daddr point is used; without a zoom the fifth field
        // is 0.
        assertEquals("cgcmd view 59.93 30.31 361 -1 0 {N59.93000 E30.31000}",
            view(app, "https://maps.example.org/maps?saddr=1,2&daddr=59.93,30.31"));
    }

    /** Zoom levels clamp to 1..23; a q= point carries its label; a 0,0 point is no place. */
    @Test
    public void geoForms() {
        // The controller is only built, with no setup(), before the intents are sent.
        var app = org.robolectric.Robolectric.buildActivity(SelvoRix.class);
        assertEquals("cgcmd view -12.5 -45.25 361 -1 0 {S12.50000 W45.25000}", view(app, "geo:-12.5,-45.25"));
        // z=0 is raised to 1 and z=30 cut to 23, so they give 200000000 and 4000.
        assertEquals("cgcmd view 1.0 2.0 361 -1 200000000 {N1.00000 E2.00000}", view(app, "geo:1,2?z=0"));
        assertEquals("cgcmd view 1.0 2.0 361 -1 4000 {N1.00000 E2.00000}", view(app, "geo:1,2?z=30"));
        // The q= point replaces the 0,0 in the path, and the label's braces come out as square
        // brackets.
        assertEquals("cgcmd view -33.5 18.25 361 -1 0 {Cape [Town]}", view(app, "geo:0,0?q=-33.5,18.25(Cape {Town})"));
        // A bare 0,0 point and a daddr of 0,0 both give no command.
        assertEquals(null, view(app, "geo:0,0"));
        assertEquals(null, view(app, "https://maps.example.org/?daddr=0,0"));
    }
}
