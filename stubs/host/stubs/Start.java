// The start: launches SelvoRix under Robolectric as a phone does, on the engine stand-in.
// Arguments: an optional first URI (geo:..., http(s)://...) opened as a VIEW intent, else the
// launcher intent; then engine commands, each sent through the app's SEND entry. It prints what
// the engine received and what the app showed, then leaves the app with Back.
package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) System.out.println("failed: " + f.getTrace());
        // Exit code 1 if any test failed, else 0.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
