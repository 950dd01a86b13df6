/*
 * Registers an app for speech recognition, runs SpeechRecognize, and answers the started request
 * through Robolectric's receiveResult. The test then checks the external command the engine gets
 * back. A successful answer lists the results one per line after OK.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

/** The recognizer's words, or its error, go back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizeTest {
    @Test
    public void recognizerResultsReachTheEngine() {
        Phone.hasAppFor(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        var app = Phone.start(Phone.launcher());
        SelvoRix activity = app.get();

        Phone.command(app, "SpeechRecognize");
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
            .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Main street", "Maine street"))));
        assertEquals(1, Engine.calls("OnExtCommand cgcmd speechrecognize OK\nMain street\nMaine street").size());

        // Result codes 1 to 5 map to the error names in order; RESULT_OK with no results is
        // reported as ERROR_NO_MATCH, the same as code 1.
        int[] codes = { 1, 2, 3, 4, 5, Activity.RESULT_OK };
        String[] words = { "ERROR_NO_MATCH", "ERROR_CLIENT", "ERROR_SERVER", "ERROR_NETWORK", "ERROR_AUDIO", "ERROR_NO_MATCH" };
        for (int i = 0; i < codes.length; ++i) {
            Phone.command(app, "SpeechRecognize");
            // Each round takes its own request, since getNextStartedActivityForResult removes each
            // intent it returns.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, codes[i], new Intent());
            assertEquals("OnExtCommand cgcmd speechrecognize " + words[i], String.join(" ", Engine.last("OnExtCommand")));
        }
    }
}
