// Stand-in for the native engine libselvorix (a renderer and navigator, not rebuilt): a
// Robolectric shadow of SelvoRix whose static methods take the place of its native ones. It
// records every call, paints the buffer one colour, runs the engine's command queue and edit
// text, and hands a recording back as speech.
package stubs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.galrevik.selvorix.SelvoRix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(SelvoRix.class)
public class Engine extends ShadowActivity {
    public static final int COLOUR = 0xFF3A7D44;
    /** Every native call, in order: its name, then its arguments. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static final Object lock = new Object();
    private static final ArrayDeque<String> commands = new ArrayDeque<>();
    private static int commandSignals;
    private static boolean frameDue = true;
    private static boolean ended;
    private static String text = "";
    private static int cursor;
    private static byte[] clip;

    /** Calls whose text starts with prefix. */
    public static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (calls) {
            for (String c : calls) if (c.startsWith(prefix)) found.add(c);
        }
        return found;
    }

    /** The fields of the last call whose text starts with prefix. */
    public static String[] last(String prefix) {
        List<String> found = calls(prefix);
        return found.get(found.size() - 1).split(" ");
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object a : args) sb.append(' ').append(a);
        calls.add(sb.toString());
    }

    /** An event: recorded, and a frame is due after it. */
    private static void event(String name, Object... args) {
        record(name, args);
        synchronized (lock) {
            frameDue = true;
            lock.notifyAll();
        }
    }

    private static void queue(String command) {
        synchronized (lock) {
            commands.add(command);
            ++commandSignals;
            lock.notifyAll();
        }
    }

    /** Waits, holding the lock, until ready holds. */
    private static void await(BooleanSupplier ready) {
        try {
            while (!ready.getAsBoolean()) lock.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void editChanged() {
        queue("EditTextChanged");
    }

    @Implementation
    protected static char[] GetLPN(int n) {
        record("GetLPN", n);
        return null;
    }

    @Implementation
    protected static int GetLicFileExt(String deviceId) {
        record("GetLicFileExt", deviceId);
        return deviceId.hashCode();
    }

    @Implementation
    protected static byte[] GetSound() {
        synchronized (lock) {
            byte[] c = clip;
            clip = null;
            record("GetSound", c == null ? "none" : c.length);
            return c;
        }
    }

    @Implementation
    protected static boolean IsNativeWindowAlive() {
        return false;
    }

    @Implementation
    protected static void OnExtCommand(String s) {
        event("OnExtCommand", s);
        if (!s.startsWith("cgcmd ")) queue(s);
    }

    @Implementation
    protected static String OnGetCommand() {
        synchronized (lock) {
            return commands.poll();
        }
    }

    @Implementation
    protected static String OnGetEditText() {
        synchronized (lock) {
            return String.format(Locale.US, "%04d %s", cursor, text);
        }
    }

    @Implementation
    protected static void OnNativeDevCompasLean(double azimuth, double pitch) {
        event("OnNativeDevCompasLean", azimuth, pitch);
    }

    @Implementation
    protected static void OnNativeGPS(double lat, double lon, double dir, double speed, int id, int acc, int p6, int p7, int alt, int flags) {
        event("OnNativeGPS", lat, lon, dir, speed, id, acc, p6, p7, alt, flags);
    }

    /** The engine's run: it asks for a first frame and ends when Back's release reaches it. */
    @Implementation
    protected static void OnNativeInitialize() {
        event("OnNativeInitialize");
        synchronized (lock) {
            await(() -> ended);
        }
    }

    @Implementation
    protected static int OnNativePaint(int[] buffer, int width, int height) {
        record("OnNativePaint", width, height);
        Arrays.fill(buffer, 0, Math.min(buffer.length, width * height), COLOUR);
        return width << 16 | height;
    }

    @Implementation
    protected static void OnNativeSystemMessage(int msg, int a, int b, int c, int d, double e, double f, double g, double h) {
        event("OnNativeSystemMessage", msg, a, b, c, d, e, f, g, h);
        synchronized (lock) {
            if (msg == 273 && a == 4) {
                ended = true;
                lock.notifyAll();
            } else if (msg == 274) {
                if (a == 8) {
                    if (cursor > 0) {
                        text = text.substring(0, cursor - 1) + text.substring(cursor);
                        --cursor;
                    }
                } else {
                    text = text.substring(0, cursor) + (char) a + text.substring(cursor);
                    ++cursor;
                }
                editChanged();
            } else if (msg == 272 && (a == 9472 || a == 9984)) {
                cursor = Math.max(0, Math.min(text.length(), cursor + (a == 9472 ? -1 : 1)));
                editChanged();
            }
        }
    }

    @Implementation
    protected static void OnReapplicate(String name, int time, int code) {
        event("OnReapplicate", name, code);
    }

    @Implementation
    protected static void OnRoutesData(byte[] data, int length, String name) {
        event("OnRoutesData", data == null ? "null" : new String(data, 0, length), length, name);
    }

    @Implementation
    protected static void OnSetDeviceData(int w, int h, double dpmm, String deviceId, String dataPath, String version, int vw, int vh) {
        event("OnSetDeviceData", w, h, deviceId, dataPath, version);
    }

    @Implementation
    protected static void OnSetEditText(String s) {
        event("OnSetEditText", s);
        synchronized (lock) {
            text = s;
            cursor = s.length();
        }
        editChanged();
    }

    @Implementation
    protected static void OnSetMapPathes(String paths) {
        event("OnSetMapPathes", paths);
    }

    @Implementation
    protected static void OnSetNativeWindow(Object surface) {
        event("OnSetNativeWindow", surface);
    }

    @Implementation
    protected static void OnSetNetworkState(int state) {
        event("OnSetNetworkState", state);
    }

    @Implementation
    protected static void OnSetSystemLanguage(String language) {
        event("OnSetSystemLanguage", language);
    }

    /** A recording is kept as one clip to speak back: length, rate, bits, then the PCM. */
    @Implementation
    protected static void OnSoundData(byte[] data, int length, int rate, int bits) {
        event("OnSoundData", length, rate, bits);
        if (data == null) return;
        byte[] c = new byte[12 + length];
        int[] header = { length, rate, bits };
        for (int i = 0; i < 12; ++i) c[i] = (byte) (header[i / 4] >> (8 * (i % 4)));
        System.arraycopy(data, 0, c, 12, length);
        synchronized (lock) {
            clip = c;
        }
    }

    @Implementation
    protected static void ReleaseCommand() {
        record("ReleaseCommand");
        synchronized (lock) {
            ++commandSignals;
            lock.notifyAll();
        }
    }

    @Implementation
    protected static void ReleaseNativePaint() {
        record("ReleaseNativePaint");
        synchronized (lock) {
            frameDue = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected static void SetAPIVesrion(int level) {
        event("SetAPIVesrion", level);
    }

    /** Returns when a command is queued or released; at once after the engine has ended. */
    @Implementation
    protected static void WaitCommand() {
        synchronized (lock) {
            await(() -> commandSignals > 0 || ended);
            if (commandSignals > 0) --commandSignals;
        }
    }

    /** Returns when a frame is due; at once after the engine has ended. */
    @Implementation
    protected static void WaitNativePaint() {
        synchronized (lock) {
            await(() -> frameDue || ended);
            frameDue = false;
        }
    }
}
