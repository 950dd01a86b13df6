/*
 * With no app registered for speech recognition, the SpeechRecognize command is answered to the
 * engine exactly once, as an external command carrying ERROR_NOT_SUPPORTED.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class NoRecognizerTest {
    @Test
    public void withoutARecognizerTheEngineIsTold() {
        var app = Phone.start(Phone.launcher());
        Phone.command(app, "SpeechRecognize");
        assertEquals(1, Engine.calls("OnExtCommand cgcmd speechrecognize ERROR_NOT_SUPPORTED").size());
    }
}
