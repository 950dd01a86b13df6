/*
 * Hosts a native map and navigation engine on Android: the static block loads the library, and the
 * native methods carry screen size, keys, text edits, location updates, recorded audio and
 * external commands into it, while handleCommand carries out the string commands the engine sends
 * back. onCreate runs a one-time start-up guarded by the static initialized flag: storage
 * permission, data folder, migration of an older data folder, device identifier, license file
 * check, and a resource restore when filepack.ver disagrees with the package version. After that
 * it builds the GuideSurfaceView on every creation. Nearly all state is static so it outlives
 * activity re-creation, and activityState, initialized and the permission bits tie the lifecycle
 * callbacks together. Speech clips go either through a MediaPlayer file queue or through playFile,
 * which turns WAV files into 12-byte-headed PCM buffers that playSoundQueue feeds to AudioTrack.
 */
package net.galrevik.selvorix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import net.galrevik.selvorix.billing.PurchaseManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class SelvoRix extends Activity {
   static double lastScale;
   static double lastDistance;
   static double startDistance;
   static double lastRotation;
   static double lastAngle;
   static double startAngle;
   /**
    * Stream type used for MediaPlayer, AudioTrack, audio focus and setVolume. The "AudioStream"
    * command replaces it with a digit from 1 to 5 and releases the player, so the next playback is
    * built for the new stream.
    */
   public static int audioStream;
   /**
    * Set when onPause dismisses an open search dialog, so that onResume reopens it once through
    * showKeyboard and then clears the mark.
    */
   private static boolean reopenDialog;
   private static boolean fullscreen;
   /**
    * When false, both setupSurface and onResume send engine message 832 after their own
    * notifications.
    */
   static boolean nativeWindowAlive;
   private static int fallbackState;
   /**
    * Version code of the installed package. onCreate compares it with the first value in
    * filepack.ver to decide whether resources must be restored, and writeFilepackVersion stores it
    * there.
    */
   private static int packageVersion;
   private static String versionName;
   /**
    * Message of the Error thrown by System.loadLibrary. While it is non-null, onCreate only shows
    * it in the exit dialog and onResume skips every engine call.
    */
   private static String initError;
   /**
    * True while the one-time start-up in onCreate is still due. onCreate clears it at the end of
    * that block, and onStop and onDestroy set it again when the activity is leaving, so the next
    * onCreate repeats the start-up. onResume does nothing while it is true.
    */
   static boolean initialized;
   static int touchX;
   static int touchY;
   static int gestureX;
   static int gestureY;
   /**
    * Data folder without a trailing separator; logs, resources, license and settings paths are all
    * built from it by appending a separator and a name.
    */
   private static String dataPath;
   /**
    * Storage roots tried as prefixes of the old map folder when settings.ini is migrated; they are
    * consulted only when the array is non-null.
    */
   protected static String[] mapDirRoots;
   static String pltPath;
   static String gpxPath;
   /**
    * 0 normally. onCreate sets 1 or 2 when the license key on file disagrees, and onStart shows
    * the reactivation message once, with a second line for 2, then resets it to 0.
    */
   private static int licenseState;
   /**
    * Current surface size; onCreate zeroes it before creating the view, and setupSurface reads it.
    */
   static int viewWidth;
   static int viewHeight;
   /**
    * Size last passed to the engine; setupSurface compares its pixel count with the new one to
    * decide whether pixelBuffer can be kept.
    */
   static int lastWidth;
   static int lastHeight;
   /**
    * Size of the last frame held in pixelBuffer. onCreate rebuilds frameBitmap from the buffer
    * only when both are positive, and setupSurface zeroes them whenever the surface changes.
    */
   static int bitmapWidth;
   static int bitmapHeight;
   /**
    * Screen density handed to the engine in OnSetDeviceData; onCreate replaces the initial value
    * with dots per millimetre.
    */
   private static float dpi;
   /**
    * Orientation request saved before the screen is locked; it is restored on unlock and on every
    * onCreate, and -1 means none is saved.
    */
   private static int savedOrientation;
   /**
    * Holds viewWidth × viewHeight pixels. Its first allocation is also what makes setupSurface
    * start the init thread, so it stays null until the first surface size arrives.
    */
   static int[] pixelBuffer;
   static Bitmap frameBitmap;
   static GuideSurfaceView surfaceView;
   static Runnable playbackFinishedTask;
   private static Runnable pendingTask;
   static Handler playbackHandler;
   private static HashMap cacheMap;
   static Vector pendingCommands;
   /**
    * Chooses the MediaPlayer path in playFile and setVolume; set by "UseMPlayer n", where any n
    * above 0 means yes.
    */
   private static boolean useMediaPlayer;
   /**
    * True once playNext has started preparing a file; while it is set, playNext and startPlayback
    * start nothing new.
    */
   static boolean playerBusy;
   static MediaPlayer mediaPlayer;
   /**
    * Linear gain from 0.0 to 1.0, kept by setVolume and applied to every newly created
    * MediaPlayer.
    */
   private static float volume;
   /**
    * File paths waiting for the MediaPlayer, in play order; created on first use by startPlayback
    * and emptied whenever isQuiet is true there.
    */
   private static ArrayList playQueue;
   static Location lastLocation;
   static boolean windowReady;
   private static boolean gpsPaused;
   /**
    * lastActivityTime moves to the current time whenever a location update arrives with a speed
    * flag and a speed above 0.5.
    */
   static long lastLocationTime;
   private static long lastFixTime;
   static long lastActivityTime;
   /**
    * 0 means GPS is off, and onGpsFix then drops every update. GPSOn and onGpsRestart store the
    * current time, and onGpsRestart holds -1 while the listener is re-registered.
    */
   static long gpsEnabledSince;
   /**
    * Time the location settings screen was last opened, so that setLocationActive opens it at most
    * once per five minutes.
    */
   private static long gpsSettingsShownAt;
   /**
    * Bit set of permission request codes still awaiting an answer. Codes 2, 16 and 32 are tracked,
    * so a request isn't repeated and onCreate knows not to show the device-identifier exit dialog
    * while code 2 is pending.
    */
   private static int pendingPermissions;
   GPSService gpsService;
   private static Thread initThread;
   static Thread paintThread;
   static Thread commandThread;
   static Handler paintHandler;
   static Handler commandHandler;
   static Handler locationHandler;
   static Runnable paintLoopTask;
   static Runnable commandTask;
   private static Runnable locationPoller;
   /**
    * Lifecycle state read by onStart and onStop. -1 means stopped with the paint loop still to be
    * posted, -2 stopped after having run, and 10 started. 0 means leaving: showExitDialog sets it
    * so onStop finishes the activity and onDestroy ends the process.
    */
   static int activityState;
   /**
    * Device identifier passed to the engine and to GetLicFileExt; resolveDeviceId fills it,
    * possibly as two identifiers joined by "|".
    */
   private static String deviceId;
   /**
    * Lines collected by appendLog and written to log.txt on the next call that asks for a flush.
    */
   private static String logBuffer;
   private CompassListener compassListener;
   AltCompassListener altCompassListener;
   
   private static LocationReceiver locationListener;
   /**
    * Open only when log/gps.txt already existed at start-up; logGps and toggleLocation write to
    * it, and onDestroy closes it on exit.
    */
   public static FileWriter gpsLog;
   static Thread radioThread;
   static MediaPlayer radioPlayer;
   public static String soundLogPath;
   /**
    * Time the last "*" part was handled, or 0 after a final part; playFile logs any gap over 500
    * ms between parts.
    */
   public static long lastPauseTime;
   public static String extCmdLogPath;
   Vector pendingItems;
   SearchDialog searchDialog;
   /**
    * Parsed from the "buymap" command. For "buymap city:pro" the name is "city" and the suffix
    * "pro"; without a colon the suffix is null.
    */
   public static String buyMapName;
   public static String buyMapSuffix;
   public static String billingLogPath;
   public static String extraLog;
   private static boolean billingLogEnabled;
   private static PurchaseManager purchaseManager;
   /**
    * Prompt shown by the speech recognizer, chosen once when the class loads, so a later locale
    * change doesn't affect it.
    */
   private static final String recognizePrompt;
   /**
    * Set by checkSpeechSupport when any activity handles the recognize intent and never reset;
    * while it is false, startSpeech reports an error to the engine instead.
    */
   private static boolean speechAvailable;
   private static String photoPath;
   /**
    * Mirror of the engine's edit field text and cursor, shown by the search dialog; updateEditText
    * keeps them in line with the engine's echoes.
    */
   static String currentText;
   static int cursorPos;
   /**
    * Three parallel queues of edits that were sent but not yet echoed by the engine: the text, the
    * cursor position (kept in pendingTypes) and, from the second entry on, the deferred key code.
    * All access goes through textLock.
    */
   private static Vector pendingTexts;
   private static Vector pendingTypes;
   private static Vector pendingCodes;
   private static final Object textLock;
   /**
    * Set on API 26 and later, and cleared if GPSService cannot be started. While it is true, the
    * service is bound and the activity's own "Running" notification is neither shown nor
    * cancelled.
    */
   public static boolean useForegroundService;
   /**
    * 0 means the compass is off and onStart doesn't resume it; other values are sampling intervals
    * that setCompassRate clamps to 20..5000.
    */
   private static int compassInterval;
   static Runnable compassStartTask;
   static Handler compassStartHandler;
   /**
    * Player started by "StartSoundPlay" on its own thread; playSound hands it the engine's clips.
    */
   static AudioPlayer audioPlayer;
   private static Handler soundPlayerHandler;
   /**
    * Either flag makes isQuiet true, and setSoundState shows a toast only when their combined
    * value flips.
    */
   private static boolean soundOff;
   private static boolean soundMuted;
   /**
    * Start time of a pending speech recognition, or 0 when none; isGpsPaused treats it as expired
    * after a minute.
    */
   private static long speechStartTime;
   /**
    * Raw PCM collected from file parts ending in "*"; playFile puts it before the next final part.
    */
   private static byte[] pendingSound;
   /**
    * Milliseconds of silence put before every AudioTrack buffer. It is read from a .silencer file
    * in the data folder, values outside 1..5000 are replaced by 300, and it stays 0 when the file
    * is absent.
    */
   private static int silenceMs;
   private static AudioFocusHandler audioContext;
   /**
    * AudioTrack minimum buffer for 22050 Hz 16-bit output; playFile rounds collected sound up to a
    * multiple of it. It is recomputed on each onResume and on AudioStream changes.
    */
   private static int trackBufferSize;
   /**
    * Time after which a still-set soundPlaying is taken as stuck; playSoundQueue sets it to the
    * clip length plus five seconds.
    */
   private static long playbackDeadline;
   /**
    * True while one AudioTrack buffer is playing, which keeps playSoundQueue from starting a
    * second one.
    */
   static boolean soundPlaying;
   /**
    * Headered PCM buffers waiting for playSoundQueue, oldest first.
    */
   private static Vector soundQueue;
   static Handler soundHandler;
   /**
    * Chunk size in bytes for streaming recordings to the engine; 0 delivers the whole recording
    * when it ends.
    */
   private static int soundStream;
   /**
    * Recorded bytes not yet passed to OnSoundData.
    */
   private static byte[] soundBuffer;
   private static AudioRecorder audioRecorder;
   private static Handler recorderHandler;
   /**
    * Registered once while the process lives, and unregistered by onStop or onDestroy on the way
    * out.
    */
   private static BroadcastReceiver batteryReceiver;
   /**
    * Binds this activity to GPSService when the foreground service is used.
    */
   private ServiceConnection gpsConnection;
   
   static {
      SelvoRix.audioStream = AudioManager.STREAM_MUSIC;
      SelvoRix.reopenDialog = false;
      SelvoRix.fullscreen = true;
      SelvoRix.nativeWindowAlive = true;
      SelvoRix.fallbackState = 0;
      SelvoRix.packageVersion = 0;
      SelvoRix.versionName = "";
      SelvoRix.initError = null;
      SelvoRix.initialized = true;
      SelvoRix.touchX = -1;
      SelvoRix.touchY = -1;
      SelvoRix.gestureX = -1;
      SelvoRix.gestureY = -1;
      SelvoRix.dataPath = null;
      SelvoRix.mapDirRoots = null;
      SelvoRix.pltPath = null;
      SelvoRix.gpxPath = null;
      SelvoRix.licenseState = 0;
      SelvoRix.viewWidth = 0;
      SelvoRix.viewHeight = 0;
      SelvoRix.lastWidth = 0;
      SelvoRix.lastHeight = 0;
      SelvoRix.bitmapWidth = 0;
      SelvoRix.bitmapHeight = 0;
      SelvoRix.dpi = 3.5f;
      SelvoRix.savedOrientation = -1;
      SelvoRix.pixelBuffer = null;
      SelvoRix.frameBitmap = null;
      SelvoRix.surfaceView = null;
      SelvoRix.playbackFinishedTask = null;
      SelvoRix.pendingTask = null;
      SelvoRix.playbackHandler = null;
      SelvoRix.cacheMap = null;
      SelvoRix.pendingCommands = null;
      SelvoRix.useMediaPlayer = false;
      SelvoRix.playerBusy = false;
      SelvoRix.mediaPlayer = null;
      SelvoRix.volume = 1.0f;
      SelvoRix.playQueue = null;
      SelvoRix.lastLocation = null;
      SelvoRix.windowReady = true;
      SelvoRix.gpsPaused = false;
      SelvoRix.lastLocationTime = 0L;
      SelvoRix.lastFixTime = 0L;
      SelvoRix.lastActivityTime = 0L;
      SelvoRix.gpsEnabledSince = 0L;
      SelvoRix.gpsSettingsShownAt = 0L;
      SelvoRix.pendingPermissions = 0;
      SelvoRix.initThread = null;
      SelvoRix.paintThread = null;
      SelvoRix.commandThread = null;
      SelvoRix.paintHandler = null;
      SelvoRix.commandHandler = null;
      SelvoRix.locationHandler = null;
      SelvoRix.paintLoopTask = null;
      SelvoRix.commandTask = null;
      SelvoRix.locationPoller = null;
      SelvoRix.activityState = -1;
      SelvoRix.deviceId = null;
      SelvoRix.logBuffer = "";
      SelvoRix.locationListener = null;
      SelvoRix.gpsLog = null;
      SelvoRix.radioThread = null;
      SelvoRix.radioPlayer = null;
      SelvoRix.soundLogPath = null;
      SelvoRix.lastPauseTime = 0L;
      SelvoRix.extCmdLogPath = null;
      SelvoRix.buyMapName = null;
      SelvoRix.buyMapSuffix = null;
      SelvoRix.billingLogPath = null;
      SelvoRix.extraLog = null;
      SelvoRix.billingLogEnabled = false;
      SelvoRix.purchaseManager = null;
      recognizePrompt = (DeviceFlags.isRussianLocale() ? "\u0420\u0430\u0441\u043f\u043e\u0437\u043d\u0430\u0432\u0430\u043d\u0438\u0435..." : "Recognition...");
      SelvoRix.speechAvailable = false;
      SelvoRix.photoPath = null;
      SelvoRix.currentText = "";
      SelvoRix.cursorPos = 0;
      SelvoRix.pendingTexts = new Vector();
      SelvoRix.pendingTypes = new Vector();
      SelvoRix.pendingCodes = new Vector();
      textLock = new Object();
      SelvoRix.useForegroundService = false;
      SelvoRix.compassInterval = 0;
      SelvoRix.compassStartTask = null;
      SelvoRix.compassStartHandler = null;
      SelvoRix.audioPlayer = null;
      SelvoRix.soundPlayerHandler = null;
      SelvoRix.soundOff = false;
      SelvoRix.soundMuted = false;
      SelvoRix.speechStartTime = 0L;
      SelvoRix.pendingSound = null;
      SelvoRix.silenceMs = 0;
      SelvoRix.audioContext = null;
      SelvoRix.trackBufferSize = 0;
      SelvoRix.playbackDeadline = 0L;
      SelvoRix.soundPlaying = false;
      SelvoRix.soundQueue = null;
      // These handlers are created while the class loads, so they are bound to the looper of the
      // thread that loads it.
      SelvoRix.soundHandler = new SoundQueueHandler();
      SelvoRix.soundStream = 0;
      SelvoRix.soundBuffer = null;
      SelvoRix.audioRecorder = null;
      SelvoRix.recorderHandler = new RecorderHandler();
      SelvoRix.batteryReceiver = null;
      // The library is loaded last, after every field has its value. A failed load is kept as
      // initError instead of failing class initialization, and no native method may be called
      // after that.
      try {
         System.loadLibrary("selvorix");
      }
      catch (Error error) {
         SelvoRix.initError = error.getMessage();
      }
   }
   
   /**
    * Only instance state is set here; everything shared with the engine is static. gpsConnection
    * is per instance because bindService and unbindService must receive the same object.
    */
   public SelvoRix() {
      this.pendingItems = null;
      this.searchDialog = null;
      this.gpsConnection = new GpsServiceConnection(this);
   }
   
   /**
    * Returns the n-th entry of a list of package names held by the engine, or null past its end;
    * handleCommand walks n upward from 0 until it gets null.
    */
   public static native char[] GetLPN(final int p0);
   
   public static native int GetLicFileExt(final String p0);
   
   public static native byte[] GetSound();
   
   public static native boolean IsNativeWindowAlive();
   
   public static native void OnExtCommand(final String p0);
   
   public static native String OnGetCommand();
   
   public static native String OnGetEditText();
   
   public static native void OnNativeDevCompasLean(final double p0, final double p1);
   
   public static native void OnNativeGPS(final double p0, final double p1, final double p2, final double p3, final int p4, final int p5, final int p6, final int p7, final int p8, final int p9);
   
   public static native void OnNativeInitialize();
   
   public static native int OnNativePaint(final int[] p0, final int p1, final int p2);
   
   /**
    * Generic message into the engine: a message code, four ints and four doubles. Callers fill the
    * unused slots with zeros.
    */
   public static native void OnNativeSystemMessage(final int p0, final int p1, final int p2, final int p3, final int p4, final double p5, final double p6, final double p7, final double p8);
   
   public static native void OnReapplicate(final String p0, final int p1, final int p2);
   
   public static native void OnRoutesData(final byte[] p0, final int p1, final String p2);
   
   /**
    * Receives the surface size twice, the density, device identifier, data path and version name;
    * setupSurface calls it once, before the init thread starts.
    */
   public static native void OnSetDeviceData(final int p0, final int p1, final double p2, final String p3, final String p4, final String p5, final int p6, final int p7);
   
   public static native void OnSetEditText(final String p0);
   
   public static native void OnSetMapPathes(final String p0);
   
   public static native void OnSetNativeWindow(final Object p0);
   
   public static native void OnSetNetworkState(final int p0);
   
   public static native void OnSetSystemLanguage(final String p0);
   
   public static native void OnSoundData(final byte[] p0, final int p1, final int p2, final int p3);
   
   public static native void ReleaseCommand();
   
   public static native void ReleaseNativePaint();
   
   public static native void SetAPIVesrion(final int p0);
   
   public static native void WaitCommand();
   
   public static native void WaitNativePaint();
   
   /**
    * Builds the init thread once per process but doesn't start it. onResume creates it, and the
    * first setupSurface call starts it.
    */
   private void createInitThread() {
      if (SelvoRix.initThread == null) {
         SelvoRix.initThread = new Thread(new InitializeRunnable(this));
      }
   }
   
   /**
    * Called with viewWidth and viewHeight already set to the new surface size. The first call
    * allocates pixelBuffer, gives the engine its device data and starts the init thread. Later
    * calls reallocate only when the pixel count changed, and report the new size with message
    * 4432.
    */
   final void setupSurface() {
      SelvoRix.bitmapHeight = 0;
      SelvoRix.bitmapWidth = 0;
      if (SelvoRix.pixelBuffer == null) {
         SelvoRix.pixelBuffer = new int[SelvoRix.viewWidth * SelvoRix.viewHeight];
         // The chained assignments record the size in lastWidth and lastHeight while passing it.
         OnSetDeviceData(SelvoRix.lastWidth = SelvoRix.viewWidth, SelvoRix.lastHeight = SelvoRix.viewHeight, SelvoRix.dpi, SelvoRix.deviceId, SelvoRix.dataPath, SelvoRix.versionName, SelvoRix.viewWidth, SelvoRix.viewHeight);
         SelvoRix.initThread.start();
      }
      else {
         // Only the area matters: turning 800×480 into 480×800 keeps the same 384000-int buffer,
         // while going from 800×480 to 1024×600 allocates a new one.
         if (SelvoRix.viewWidth * SelvoRix.viewHeight != SelvoRix.lastWidth * SelvoRix.lastHeight) {
            SelvoRix.pixelBuffer = new int[SelvoRix.viewWidth * SelvoRix.viewHeight];
         }
         OnNativeSystemMessage(4432, SelvoRix.lastWidth = SelvoRix.viewWidth, SelvoRix.lastHeight = SelvoRix.viewHeight, 0, 0, 0.0, 0.0, 0.0, 0.0);
         if (!SelvoRix.nativeWindowAlive) {
            OnNativeSystemMessage(832, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
         }
      }
   }
   
   /**
    * The handler is created on the thread running onCreate and binds to its looper; onStart posts
    * paintLoopTask to it when activityState is -1.
    */
   private void createPaintLoop() {
      if (SelvoRix.paintHandler == null) {
         SelvoRix.paintHandler = new Handler();
         SelvoRix.paintLoopTask = new PaintLoopRunnable(this);
      }
   }
   
   /**
    * Without ACCESS_NETWORK_STATE, a request is made once with code 16, and bit 16 keeps it from
    * being repeated until onRequestPermissionsResult clears it. That result either calls back here
    * or reports the type for a null manager. With the permission, the engine gets the current
    * network type. Any exception leaves the engine's state unchanged.
    */
   private void updateNetworkState() {
      try {
         if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            if (!hasPermissionFlag(16)) {
               addPermissionFlag(16);
               ActivityCompat.requestPermissions(this, new String[] { "android.permission.ACCESS_NETWORK_STATE" }, 16);
            }
         }
         else {
            OnSetNetworkState(Api28Helper.getNetworkType((ConnectivityManager)this.getSystemService("connectivity")));
         }
      }
      catch (Exception ex) {}
   }
   
   /**
    * Finds the interface named wlan0 and formats its hardware address. Returns null when the
    * interface is missing, has no address, or enumeration throws.
    */
   private static String getWlanMacAddress() {
      try {
         for (final Object item : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            final NetworkInterface networkInterface = (NetworkInterface)item;
            if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
               final byte[] address = Api9Helper.getHardwareAddress(networkInterface);
               if (address != null) {
                  final StringBuilder sb = new StringBuilder();
                  for (final byte b : address) {
                     // For a Byte argument, %02x adds 256 to negative values, so 0xAB prints as
                     // "ab" rather than a sign-extended number. The final trailing colon is
                     // dropped next, giving "0a:ab" for two bytes.
                     sb.append(String.format(Locale.US, "%02x:", b));
                  }
                  if (sb.length() > 0) {
                     sb.deleteCharAt(sb.length() - 1);
                  }
                  return sb.toString();
               }
               return null;
            }
         }
      }
      catch (Exception ex) {}
      return null;
   }
   
   // returns the index of the first character that cannot belong to a decimal number
   private static int skipNumber(final String text, int i) {
      final int length = text.length();
      // Starting at 0 in "52.5,13.4", the scan stops at the comma and returns 4. A run like
      // "1-2.3" is also accepted, which leaves Double.parseDouble to reject it by exception.
      while (i < length) {
         switch (text.charAt(i)) {
            case '-':
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9': {
               ++i;
               continue;
            }
            default: {
               return i;
            }
         }
      }
      return length;
   }
   
   /**
    * Moves every file of one folder into another, optionally only names whose lowercase form ends
    * with one of the given suffixes. Each file is renamed, or copied by copyFileTo when the rename
    * fails, in which case the source stays in place. Returns 0 when the source is missing or
    * empty, and -1 when the target can't be created. Otherwise it returns the number of files
    * tried, negated if any failed: three tried with one failure gives -3.
    */
   private int moveFiles(String string, String string2, final String[] array) {
      final File file = new File(string);
      final File file2 = new File(string2);
      if (!file.exists()) {
         return 0;
      }
      final String[] list = file.list();
      if (list == null || list.length == 0) {
         return 0;
      }
      if (!file2.exists() && !file2.mkdirs()) {
         appendLog("cannot make folder " + string2, true);
         return -1;
      }
      if (!string.endsWith(File.separator)) {
         string += File.separator;
      }
      if (!string2.endsWith(File.separator)) {
         string2 += File.separator;
      }
      int n = 0;
      int n2 = 1;
      for (int i = list.length - 1; i >= 0; --i) {
         if (array != null) {
            final String lowerCase = list[i].toLowerCase(Locale.US);
            int k = array.length - 1;
            // Scans the suffix list from the end; k below 0 means no suffix matched, and the file
            // is skipped.
            while (k >= 0 && !lowerCase.endsWith(array[k])) {
               --k;
            }
            if (k < 0) {
               continue;
            }
         }
         final String string3 = string + list[i];
         final File file3 = new File(string3);
         final File file4 = new File(string2 + list[i]);
         // A file already at the target is never overwritten and isn't counted.
         if (file4.exists()) {
            continue;
         }
         ++n;
         if (!file3.renameTo(file4) && !copyFileTo(string3, string2, list[i])) {
            appendLog("cannot transfer " + string3, true);
            n2 = 0;
         }
      }
      if (n2 != 0) {
         return n;
      }
      return -n;
   }
   
   /**
    * Reads a little-endian int. The top byte is not masked, so it carries the sign: bytes 01 00 00
    * 80 give 0x80000001, a negative value.
    */
   public static int readIntLe(final byte[] data, final int offset) {
      return (data[offset + 3] << 24) | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF);
   }
   
   /**
    * Builds the braced coordinate label with five decimals and a hemisphere letter taken from the
    * sign; lat -33.9 and lon 151.2 give " {S33.90000 E151.20000}".
    */
   private static String formatCoords(final double lat, final double lon) {
      String s;
      if (lat < 0.0) {
         s = String.format(Locale.US, " {S%.5f", -lat);
      }
      else {
         s = String.format(Locale.US, " {N%.5f", lat);
      }
      final StringBuilder sb = new StringBuilder(String.valueOf(s));
      String string;
      if (lon < 0.0) {
         string = String.format(Locale.US, " W%.5f}", -lon);
      }
      else {
         string = String.format(Locale.US, " E%.5f}", lon);
      }
      return sb.append(string).toString();
   }
   
   /**
    * Tries WifiInfo first. If that yields nothing usable, it reads wlan0 through NetworkInterface
    * and then through the sysfs address file. For that attempt it switches Wi-Fi on when the state
    * is WIFI_STATE_DISABLED (1), and off again afterwards. Returns null when Wi-Fi can't be
    * switched on or the WifiInfo call throws.
    */
   private static String getWifiMacAddress(final WifiManager wifiManager) {
      String macAddress = null;
      try {
         final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
         if (connectionInfo != null) {
            macAddress = connectionInfo.getMacAddress();
         }
      }
      catch (Exception ex) {
         return null;
      }
      // newer systems report this placeholder instead of the real address
      if (macAddress != null && !macAddress.equals("02:00:00:00:00:00")) {
         return macAddress;
      }
      int wifiState;
      try {
         wifiState = wifiManager.getWifiState();
         if (wifiState == 1 && !WifiHelper.setWifiEnabled(wifiManager, true)) {
            return null;
         }
         macAddress = getWlanMacAddress();
      }
      catch (Exception ex2) {
         return macAddress;
      }
      if (macAddress == null) {
         try {
            final BufferedReader bufferedReader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            macAddress = bufferedReader.readLine();
            bufferedReader.close();
         }
         catch (Exception ex3) {}
      }
      // Only a Wi-Fi radio that this method switched on is switched off again; one that was
      // already on, or in another state, is left alone.
      if (wifiState == 1) {
         try {
            WifiHelper.setWifiEnabled(wifiManager, false);
         }
         catch (Exception ex4) {}
      }
      return macAddress;
   }
   
   /**
    * Appends one line per call to the GPS log when it is open. Precision -1 and -2 write "On" and
    * "Off" lines. Otherwise the line holds the position and precision, plus a "~" when flag bit
    * 0x1 is set, and altitude, speed and direction when bits 0x100, 0x8 and 0x10 are set. For
    * example, flags 0x8 with speed 3.42 give "<time>  55.75000:37.61700 12 spd=3.4".
    */
   public static void logGps(final double lat, final double lon, final double direction, final double speed, final int precision, final int altitude, final int flags) {
      final FileWriter gpsLog = SelvoRix.gpsLog;
      try {
         if (gpsLog != null) {
            final String format = new SimpleDateFormat("MMdd HH:mm:ss", Locale.US).format(new Date());
            String s;
            if (precision == -1) {
               s = format + " On";
            }
            else if (precision == -2) {
               s = format + " Off";
            }
            else {
               s = format + (((flags & 0x1) == 0x0) ? "  " : " ~") + String.format(Locale.US, "%.5f:%.5f ", lat, lon) + precision;
               if ((flags & 0x100) != 0x0) {
                  s += " alt=" + altitude;
               }
               if ((flags & 0x8) != 0x0) {
                  s += String.format(Locale.US, " spd=%.1f", speed);
               }
               if ((flags & 0x10) != 0x0) {
                  s += " dir=" + (int)direction;
               }
            }
            // Flushed after every line, so the log stays complete if the process ends without
            // closing it.
            SelvoRix.gpsLog.write(s + "\r\n");
            SelvoRix.gpsLog.flush();
         }
      }
      catch (Exception ex) {}
   }
   
   /**
    * Drops updates while gpsEnabledSince is 0. The time passed to the engine is fixTime modulo
    * Integer.MAX_VALUE. A fixTime equal to the previous one is sent as 0 and sets lastFixTime to
    * -1, after which every later update is also sent with 0. So times 5000, 5000, 6000 are passed
    * as 5000, 0, 0.
    */
   final void onGpsFix(final double lat, final double lon, final double direction, final double speed, final long fixTime, final int precision, final int n6, final int n7, final int altitude, final int flags) {
      if (SelvoRix.gpsEnabledSince != 0L) {
         if ((flags & 0x8) != 0x0) {
            if (speed > 0.5) {
               SelvoRix.lastActivityTime = System.currentTimeMillis();
            }
         }
         int timeCode;
         if (SelvoRix.lastFixTime < 0L) {
            timeCode = 0;
         }
         else if (SelvoRix.lastFixTime == fixTime) {
            timeCode = 0;
            SelvoRix.lastFixTime = -1L;
         }
         else {
            timeCode = (int)(fixTime % Integer.MAX_VALUE);
            SelvoRix.lastFixTime = fixTime;
         }
         OnNativeGPS(lat, lon, direction, speed, timeCode, precision, n6, n7, altitude, flags);
         logGps(lat, lon, direction, speed, precision, altitude, flags);
      }
   }
   
   /**
    * Sleeps for the given milliseconds; an interruption just ends the sleep early.
    */
   public static void sleepQuietly(final long ms) {
      try {
         Thread.sleep(ms);
      }
      catch (Exception ex) {}
   }
   
   /**
    * Posts or replaces notification id 2 on channel "gps". It is separate from the "Running"
    * notification id 1, so both can show, and tapping it opens this activity. Failures are
    * ignored.
    */
   public static void showNotification(final Context context, final String text) {
      try {
         final PendingIntent activity = PendingIntent.getActivity(context, 0, new Intent(context, SelvoRix.class), PendingIntent.FLAG_UPDATE_CURRENT);
         final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "gps");
         builder.setSmallIcon(selvorix.galrevik.net.R.drawable.notification_icon);
         builder.setContentTitle(context.getResources().getString(selvorix.galrevik.net.R.string.app_name));
         builder.setContentText(text);
         builder.setContentIntent(activity);
         ((NotificationManager)context.getSystemService("notification")).notify(2, builder.build());
      }
      catch (Exception ex) {}
   }
   
   /**
    * Turns incoming VIEW and SEND intents into engine commands. geo: URIs, and http(s) URIs with a
    * daddr= parameter, become "cgcmd view" commands with latitude, longitude, a scale and a label.
    * SEND intents of the app's own command type pass their text through unchanged. Every command
    * is logged to extcmd.txt before OnExtCommand.
    */
   private void handleIntent(final Intent intent) {
      try {
         if ("android.intent.action.VIEW".equals(intent.getAction())) {
            final Uri data = intent.getData();
            if (data != null) {
               final String scheme = data.getScheme();
               if (!"http".equals(scheme) && !"https".equals(scheme)) {
                  if ("geo".equals(scheme)) {
                     String schemeSpecificPart = data.getSchemeSpecificPart();
                     if (schemeSpecificPart != null && schemeSpecificPart.contains(",")) {
                        String substring = null;
                        final int indexOf = schemeSpecificPart.indexOf(',');
                        final int index = schemeSpecificPart.indexOf('?');
                        // The first number ends where skipNumber stops, and the second starts
                        // after the first comma: "55.7,37.6?z=12" gives 55.7 and 37.6.
                        double double1 = Double.parseDouble(schemeSpecificPart.substring(0, skipNumber(schemeSpecificPart, 0)));
                        double double2 = Double.parseDouble(schemeSpecificPart.substring(indexOf + 1, skipNumber(schemeSpecificPart, indexOf + 1)));
                        // "geo:0,0?q=lat,lon(label)" form
                        if (0.0 == double1 && 0.0 == double2 && index > 1) {
                           schemeSpecificPart = schemeSpecificPart.substring(index + 1);
                           final int index2 = schemeSpecificPart.indexOf("q=");
                           if (index2 >= 0) {
                              schemeSpecificPart = schemeSpecificPart.substring(index2 + 2);
                              final int index3 = schemeSpecificPart.indexOf(",");
                              final int index4 = schemeSpecificPart.indexOf("(");
                              final int index5 = schemeSpecificPart.indexOf(")");
                              // Accepted only in the form lat,lon(label), with the comma past the
                              // second character and before the brackets: "48.85,2.35(Cafe)"
                              // yields 48.85, 2.35 and label "Cafe". Anything else keeps the
                              // zeros.
                              if (index3 > 1 && index3 < index4 && index4 < index5) {
                                 double1 = Double.parseDouble(schemeSpecificPart.substring(0, skipNumber(schemeSpecificPart, 0)));
                                 double2 = Double.parseDouble(schemeSpecificPart.substring(index3 + 1, skipNumber(schemeSpecificPart, index3 + 1)));
                                 substring = schemeSpecificPart.substring(index4 + 1, index5);
                              }
                           }
                        }
                        // A 0,0 result, including a geo:0,0 query that didn't parse, sends
                        // nothing.
                        if (0.0 != double1 || 0.0 != double2) {
                           String s = "cgcmd view " + double1 + " " + double2 + " 361 -1";
                           // z= is searched in what remains of the part, so in the query form only
                           // a z= after q= is seen. A missing zoom sends scale 0; a present zoom
                           // is clamped to 1..23, so z=30 acts as 23 and z=0 as 1.
                           // "geo:55.7,37.6?z=12" yields "cgcmd view 55.7 37.6 361 -1 1000000
                           // {N55.70000 E37.60000}".
                           final int index6 = schemeSpecificPart.indexOf("z=");
                           if (index6 < 0) {
                              s += " 0";
                           }
                           else {
                              final int int1 = Integer.parseInt(schemeSpecificPart.substring(index6 + 2, skipNumber(schemeSpecificPart, index6 + 2)));
                              int n;
                              if (int1 < 1) {
                                 n = 1;
                              }
                              else if (int1 > 23) {
                                 n = 23;
                              }
                              else {
                                 n = int1;
                              }
                              // zoom level to map scale
                              switch (n) {
                                 case 1: {
                                    s += " 200000000";
                                    break;
                                 }
                                 case 2: {
                                    s += " 125000000";
                                    break;
                                 }
                                 case 3: {
                                    s += " 75000000";
                                    break;
                                 }
                                 case 4: {
                                    s += " 40000000";
                                    break;
                                 }
                                 case 5: {
                                    s += " 20000000";
                                    break;
                                 }
                                 case 6: {
                                    s += " 15000000";
                                    break;
                                 }
                                 case 7: {
                                    s += " 10000000";
                                    break;
                                 }
                                 case 8: {
                                    s += " 7500000";
                                    break;
                                 }
                                 case 9: {
                                    s += " 5000000";
                                    break;
                                 }
                                 case 10: {
                                    s += " 3000000";
                                    break;
                                 }
                                 case 11: {
                                    s += " 1500000";
                                    break;
                                 }
                                 case 12: {
                                    s += " 1000000";
                                    break;
                                 }
                                 case 13: {
                                    s += " 750000";
                                    break;
                                 }
                                 case 14: {
                                    s += " 500000";
                                    break;
                                 }
                                 case 15: {
                                    s += " 300000";
                                    break;
                                 }
                                 case 16: {
                                    s += " 150000";
                                    break;
                                 }
                                 case 17: {
                                    s += " 100000";
                                    break;
                                 }
                                 case 18: {
                                    s += " 75000";
                                    break;
                                 }
                                 case 19: {
                                    s += " 45000";
                                    break;
                                 }
                                 case 20: {
                                    s += " 30000";
                                    break;
                                 }
                                 case 21: {
                                    s += " 15000";
                                    break;
                                 }
                                 case 22: {
                                    s += " 8000";
                                    break;
                                 }
                                 case 23: {
                                    s += " 4000";
                                    break;
                                 }
                                 default:
                                    break;
                              }
                           }
                           String s2;
                           if (substring != null) {
                              // Braces in the label become brackets, so the label can't end the
                              // braced field early; without a label, the formatted coordinates are
                              // used instead.
                              while (substring.contains("{")) {
                                 substring = substring.replace("{", "[");
                              }
                              while (substring.contains("}")) {
                                 substring = substring.replace("}", "]");
                              }
                              s2 = s + " {" + substring + "}";
                           }
                           else {
                              s2 = s + formatCoords(double1, double2);
                           }
                           logExtCmd(s2);
                           OnExtCommand(s2);
                        }
                     }
                  }
               }
               else {
                  // http(s) links count only when they hold "daddr=lat,lon" after the start.
                  // "...&daddr=40.1,-3.2" yields "cgcmd view 40.1 -3.2 361 -1 0 {N40.10000
                  // W3.20000}", always with scale 0.
                  final String schemeSpecificPart2 = data.getSchemeSpecificPart();
                  if (schemeSpecificPart2 != null) {
                     final int index7 = schemeSpecificPart2.indexOf("daddr=");
                     if (index7 > 0) {
                        final String substring4 = schemeSpecificPart2.substring(index7 + 6);
                        final int index8 = substring4.indexOf(',');
                        if (index8 > 0) {
                           final double double3 = Double.parseDouble(substring4.substring(0, skipNumber(substring4, 0)));
                           final double double4 = Double.parseDouble(substring4.substring(index8 + 1, skipNumber(substring4, index8 + 1)));
                           if (0.0 != double3 || 0.0 != double4) {
                              final String s4 = "cgcmd view " + double3 + " " + double4 + " 361 -1 0" + formatCoords(double3, double4);
                              logExtCmd(s4);
                              OnExtCommand(s4);
                           }
                        }
                     }
                  }
               }
            }
         }
         else if ("android.intent.action.SEND".equals(intent.getAction()) && "vnd.android.cursor.item/vnd.net.galrevik.selvorix.cmd".equals(intent.getType())) {
            final String stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
            if (stringExtra != null) {
               logExtCmd(stringExtra);
               OnExtCommand(stringExtra);
            }
         }
      }
      catch (Exception ex2) {
         ex2.getLocalizedMessage();
      }
   }
   
   /**
    * Appends a timestamped line to sound.txt, opening and closing the file on each call; nothing
    * happens when onCreate found no such log file.
    */
   public static void logSound(final String message) {
      if (SelvoRix.soundLogPath != null) {
         try {
            final FileWriter fileWriter = new FileWriter(SelvoRix.soundLogPath, true);
            final String format = new SimpleDateFormat("MMdd HH:mm:ss.S", Locale.US).format(new Date());
            fileWriter.write(format + " " + message + "\r\n");
            fileWriter.flush();
            fileWriter.close();
         }
         catch (Exception ex) {}
      }
   }
   
   /**
    * Records an edit the user made in the search dialog and forwards it. Code 3 only sends the
    * 272/273 pair with 27 and queues nothing. Otherwise the text and cursor are queued. If the
    * queue was empty, the key is sent at once: codes 1 and 2 as 9472 and 9984 pairs that also move
    * the dialog cursor, others as message 274. If not, the code waits in pendingCodes until
    * updateEditText sees the engine echo the previous edit.
    */
   void queueText(final String text, final int cursor, final int code) {
      synchronized (SelvoRix.textLock) {
         if (code == 3) {
            OnNativeSystemMessage(272, 27, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
            OnNativeSystemMessage(273, 27, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
         }
         else {
            SelvoRix.pendingTexts.add(text);
            SelvoRix.pendingTypes.add(Integer.valueOf(cursor));
            if (SelvoRix.pendingTexts.size() == 1) {
               if (code == 1) {
                  OnNativeSystemMessage(272, 9472, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                  OnNativeSystemMessage(273, 9472, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                  if (this.searchDialog != null && SelvoRix.cursorPos > 0) {
                     this.searchDialog.setCursor(SelvoRix.cursorPos - 1);
                  }
               }
               else if (code == 2) {
                  OnNativeSystemMessage(272, 9984, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                  OnNativeSystemMessage(273, 9984, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                  if (this.searchDialog != null && SelvoRix.cursorPos < SelvoRix.currentText.length()) {
                     this.searchDialog.setCursor(SelvoRix.cursorPos + 1);
                  }
               }
               else {
                  OnNativeSystemMessage(274, code, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
               }
            }
            else {
               SelvoRix.pendingCodes.add(Integer.valueOf(code));
            }
         }
      }
   }
   
   /**
    * Every call adds a timestamped line to logBuffer; with flush true, the buffer is appended to
    * log.txt and emptied. If the write fails, the lines stay buffered and go out with the next
    * successful flush.
    */
   public static void appendLog(final String message, final boolean flush) {
      final String format = new SimpleDateFormat("MMdd HH:mm:ss", Locale.US).format(new Date());
      SelvoRix.logBuffer += format + " " + message + "\r\n";
      if (flush) {
         try {
            final FileWriter fileWriter = new FileWriter(SelvoRix.dataPath + File.separator + "log.txt", true);
            fileWriter.write(SelvoRix.logBuffer);
            fileWriter.flush();
            fileWriter.close();
            SelvoRix.logBuffer = "";
         }
         catch (Exception ex) {}
      }
   }
   
   /**
    * Shows a toast only when the combined quiet state changes: with soundMuted already true,
    * turning soundOff on shows nothing. The toast text follows off alone, and a second,
    * locale-specific text is used when DeviceFlags.isRussianLocale() is true.
    */
   private void setSoundState(final boolean off, final boolean muted) {
      final boolean wasQuiet = SelvoRix.soundOff || SelvoRix.soundMuted;
      if (wasQuiet != (off || muted)) {
         if (DeviceFlags.isRussianLocale()) {
            Toast.makeText(this, off ? "\u0417\u0432\u0443\u043a\u043e\u0432\u044b\u0435 \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0438 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u044b\nSound Off" : "\u0417\u0432\u0443\u043a\u043e\u0432\u044b\u0435 \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0438 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u044b\nSound On", Toast.LENGTH_SHORT).show();
         }
         else {
            Toast.makeText(this, off ? "Sound Off" : "Sound On", Toast.LENGTH_SHORT).show();
         }
      }
      SelvoRix.soundOff = off;
      SelvoRix.soundMuted = muted;
   }
   
   /**
    * Inverse of readIntLe: the value 22050 (0x5622) is stored as bytes 22 56 00 00.
    */
   private static void putIntLe(final byte[] data, final int offset, final int value) {
      data[offset] = (byte)(value & 0xFF);
      data[offset + 1] = (byte)(value >> 8 & 0xFF);
      data[offset + 2] = (byte)(value >> 16 & 0xFF);
      data[offset + 3] = (byte)(value >> 24 & 0xFF);
   }
   
   // 12-byte header: data length (0 when muted), sample rate, audio format; samples follow
   private void enqueueSound(final byte[] sound, final int length, final int sampleRate, final int encoding) {
      // While quiet, the length is stamped as 0, so playSoundQueue still takes the buffer off the
      // queue but plays nothing.
      putIntLe(sound, 0, isQuiet() ? 0 : length);
      putIntLe(sound, 4, sampleRate);
      putIntLe(sound, 8, encoding);
      if (SelvoRix.soundQueue == null) {
         SelvoRix.soundQueue = new Vector();
      }
      // A buffer that outlived playbackDeadline is treated as finished, so a lost completion can't
      // block the queue forever.
      if (System.currentTimeMillis() > SelvoRix.playbackDeadline && SelvoRix.soundPlaying) {
         logSound("*** abnormal termination");
         SelvoRix.soundPlaying = false;
      }
      // Focus is requested only when the queue goes from idle to busy; playSoundQueue gives it
      // back when it finds the queue empty.
      if (SelvoRix.soundQueue.isEmpty() && !SelvoRix.soundPlaying) {
         requestAudioFocus();
      }
      SelvoRix.soundQueue.add(sound);
      logSound("added " + sound.length);
      // One message per added buffer wakes the sound handler.
      SelvoRix.soundHandler.sendMessage(SelvoRix.soundHandler.obtainMessage());
   }
   
   /**
    * With no clip, drains every clip the engine has ready through GetSound until it returns null.
    * While quiet, the clips are still taken so they don't pile up, but they are not played.
    * Nothing happens while no AudioPlayer has been started.
    */
   private static void playSound(final byte[] clip, final boolean quiet) {
      if (SelvoRix.audioPlayer != null) {
         if (clip == null) {
            while (true) {
               final byte[] sound = GetSound();
               if (sound == null) {
                  return;
               }
               // while quiet, the engine's clips are taken and dropped
               if (!quiet) {
                  SelvoRix.audioPlayer.enqueue(sound);
               }
            }
         }
         if (!quiet) {
            SelvoRix.audioPlayer.enqueue(clip);
         }
      }
   }
   
   /**
    * Reads two big-endian ints: the package version and the device-identifier selection. A missing
    * or short file yields 0 and 0, which onCreate treats as a first start.
    */
   private void readFilepackVersion(final int[] versions) {
      DataInputStream dataInputStream = null;
      try {
         dataInputStream = new DataInputStream(new FileInputStream(SelvoRix.dataPath + File.separator + "filepack.ver"));
         versions[0] = dataInputStream.readInt();
         versions[1] = dataInputStream.readInt();
         dataInputStream.close();
      }
      catch (Exception ex) {
         versions[1] = 0;
         versions[0] = 0;
         if (dataInputStream != null) {
            try {
               dataInputStream.close();
            }
            catch (Exception ex2) {}
         }
      }
   }
   
   /**
    * Builds deviceId from up to two sources and chooses which ones to use. versions[1], as read
    * from filepack.ver, records the sources chosen before: 4, 8 and 16 (first, second, both) on
    * the DeviceFlags.isDebugMode() branch, and 1, 2 and 3 on the other. With a stored choice, it
    * rebuilds the identifier and returns false. With none, it picks what is available, stores the
    * new code in versions[1] and returns true so onCreate writes it. A pending phone permission
    * request also returns false, with deviceId left null.
    */
   @SuppressLint({ "DefaultLocale" })
   private boolean resolveDeviceId(final TelephonyManager telephonyManager, final int[] array) {
      if (DeviceFlags.isDebugMode()) {
         String s6 = null;
         try {
            final Class<?> forName = Class.forName("android.os.SystemProperties");
            final String s2 = ((String)forName.getMethod("get", String.class, String.class).invoke(forName, "ro.serialno", "")).toUpperCase();
            final char[] array2 = new char[256];
            int n = 0;
            for (int n2 = 0; n2 < s2.length() && n < 256; ++n2) {
               final char char1 = s2.charAt(n2);
               if ((char1 >= '0' && char1 <= '9') || (char1 >= 'A' && char1 <= 'Z')) {
                  array2[n] = char1;
                  ++n;
               }
            }
            // Keeps the last 12 letters and digits of the upper-cased serial, reads them as base
            // 36 and prints the value as 16 hex digits: serial "z" becomes "Z", value 35,
            // "0000000000000023".
            final long long1 = Long.parseLong(n > 12 ? new String(array2, n - 12, 12) : new String(array2, 0, n), 36);
            s6 = String.format(Locale.US, "%08X%08X", (long1 >> 32 & 0xFFFFFFFFL), (long1 & 0xFFFFFFFFL));
         }
         catch (Exception ex) {}
         if (DeviceFlags.isTestBuild()) {
            String s7 = null;
            final File file = new File("/sys/block/mmcblk0/../../cid");
            if (file.exists()) {
               try {
                  final BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                  while (true) {
                     final String line = bufferedReader.readLine();
                     if (line == null) {
                        bufferedReader.close();
                        // On test builds, the last line of the storage card's cid file replaces
                        // the serial-based value: "000000" plus its first two characters and
                        // characters 18 to 25, upper-cased.
                        s6 = "000000" + s7.substring(0, 2).toUpperCase() + s7.substring(18, 26).toUpperCase();
                        break;
                     }
                     s7 = line;
                  }
               }
               catch (Exception ex2) {}
            }
         }
         String string;
         if (DeviceFlags.isAndroid10OrLater()) {
            string = Settings.Secure.getString(this.getContentResolver(), "android_id");
            // One fixed android_id value is refused and treated as absent.
            if (string != null && string.equalsIgnoreCase("9774d56d682e549c")) {
               string = null;
            }
         }
         else {
            string = null;
         }
         switch (array[1]) {
            case 4: {
               SelvoRix.deviceId = s6;
               if (string != null) {
                  SelvoRix.deviceId = String.valueOf(SelvoRix.deviceId) + "|" + string;
                  return false;
               }
               break;
            }
            case 8: {
               SelvoRix.deviceId = string;
               if (s6 != null) {
                  SelvoRix.deviceId = String.valueOf(SelvoRix.deviceId) + "|" + s6;
                  return false;
               }
               break;
            }
            case 16: {
               if (s6 == null) {
                  SelvoRix.deviceId = string;
                  return false;
               }
               if (string == null) {
                  SelvoRix.deviceId = s6;
                  return false;
               }
               SelvoRix.deviceId = String.valueOf(s6) + "|" + string;
               return false;
            }
            // First start on this branch: both sources joined by "|" record 16, the serial-based
            // one alone records 4, and android_id alone records 8. With neither, deviceId stays
            // null and false is returned.
            default: {
               if (s6 != null) {
                  SelvoRix.deviceId = s6;
                  if (string != null) {
                     SelvoRix.deviceId = String.valueOf(SelvoRix.deviceId) + "|" + string;
                     array[1] = 16;
                  }
                  else {
                     array[1] = 4;
                  }
                  return true;
               }
               if (string != null) {
                  SelvoRix.deviceId = string;
                  array[1] = 8;
                  return true;
               }
               break;
            }
         }
      }
      else if (DeviceFlags.isAndroid10OrLater()) {
         SelvoRix.deviceId = Settings.Secure.getString(this.getContentResolver(), "android_id");
         if (SelvoRix.deviceId != null && SelvoRix.deviceId.equalsIgnoreCase("9774d56d682e549c")) {
            SelvoRix.deviceId = null;
         }
         if (SelvoRix.deviceId != null) {
            array[1] = 8;
            return true;
         }
      }
      else {
         String s10;
         if (DeviceFlags.isBeforeAndroid10()) {
            // Without READ_PHONE_STATE, the request is made with code 2 and the method returns at
            // once. onCreate sees bit 2 pending and stops quietly, and a grant restarts the
            // activity so this runs again.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != 0) {
               addPermissionFlag(2);
               ActivityCompat.requestPermissions(this, new String[] { "android.permission.READ_PHONE_STATE" }, 2);
               return false;
            }
            try {
               s10 = Api26Helper.getImeiOrDeviceId(telephonyManager);
            }
            catch (Exception ex4) {
               Toast.makeText(this, ex4.getLocalizedMessage(), Toast.LENGTH_LONG).show();
               s10 = null;
            }
         }
         else {
            s10 = null;
         }
         String s11 = null;
         if (DeviceFlags.isLegacyStorage()) {
            try {
               final WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService("wifi");
               if (wifiManager != null) {
                  final String wifiMacAddress = getWifiMacAddress(wifiManager);
                  if (wifiMacAddress != null) {
                     final char[] array3 = new char[256];
                     final String upperCase = wifiMacAddress.toUpperCase();
                     int n5 = 0;
                     for (int n6 = 0; n6 < upperCase.length() && n5 < 256; ++n6) {
                        final char char2 = upperCase.charAt(n6);
                        if ((char2 >= '0' && char2 <= '9') || (char2 >= 'A' && char2 <= 'Z')) {
                           array3[n5] = char2;
                           ++n5;
                        }
                     }
                     final String s13 = n5 > 12 ? new String(array3, n5 - 12, 12) : new String(array3, 0, n5);
                     // The last 12 hex digits of the MAC are printed as a 16-digit decimal: hex
                     // 0000000000FF gives "0000000000000255". A MAC with fewer digits still works,
                     // while a non-hex one throws and leaves this source empty.
                     s11 = String.format(Locale.US, "%016d", Long.valueOf(s13, 16));
                  }
               }
            }
            catch (Exception ex5) {}
         }
         // Same selection rules as above, with codes 1 (telephony identifier), 2 (MAC-based) and 3
         // (both joined by "|").
         switch (array[1]) {
            case 1: {
               SelvoRix.deviceId = s10;
               if (s11 != null) {
                  SelvoRix.deviceId = String.valueOf(SelvoRix.deviceId) + "|" + s11;
                  return false;
               }
               break;
            }
            case 2: {
               SelvoRix.deviceId = s11;
               if (s10 != null) {
                  SelvoRix.deviceId = String.valueOf(SelvoRix.deviceId) + "|" + s10;
                  return false;
               }
               break;
            }
            case 3: {
               if (s10 == null) {
                  SelvoRix.deviceId = s11;
                  return false;
               }
               if (s11 == null) {
                  SelvoRix.deviceId = s10;
                  return false;
               }
               SelvoRix.deviceId = String.valueOf(s10) + "|" + s11;
               return false;
            }
            default: {
               if (s10 != null) {
                  SelvoRix.deviceId = s10;
                  if (s11 != null) {
                     SelvoRix.deviceId = String.valueOf(SelvoRix.deviceId) + "|" + s11;
                     array[1] = 3;
                  }
                  else {
                     array[1] = 1;
                  }
                  return true;
               }
               if (s11 != null) {
                  SelvoRix.deviceId = s11;
                  array[1] = 2;
                  return true;
               }
               break;
            }
         }
      }
      return false;
   }
   
   /**
    * Copies the raw resource with the given name over a file of that name in the data folder.
    * Returns false, with both streams closed, when the resource is missing or any read or write
    * fails; a partly written target is left in place.
    */
   private boolean extractRawResource(final String name, final String fileName) {
      boolean ok = false;
      InputStream openRawResource = null;
      FileOutputStream fileOutputStream = null;
      try {
         final String packageName = this.getPackageName();
         final Resources resources = this.getResources();
         openRawResource = resources.openRawResource(resources.getIdentifier(name, "raw", packageName));
         fileOutputStream = new FileOutputStream(SelvoRix.dataPath + File.separator + fileName, false);
         final byte[] array = new byte[1024];
         while (true) {
            final int read = openRawResource.read(array, 0, array.length);
            if (read < 0) {
               break;
            }
            fileOutputStream.write(array, 0, read);
         }
         openRawResource.close();
         fileOutputStream.close();
         ok = true;
      }
      catch (Exception ex) {
         try {
            if (openRawResource != null) {
               openRawResource.close();
            }
            if (fileOutputStream != null) {
               fileOutputStream.close();
            }
         }
         catch (Exception ex2) {}
      }
      return ok;
   }
   
   /**
    * Copies a file into a folder under a new name through FileChannel.transferFrom. The source
    * must be strictly smaller than the folder's free space, so a 10 MB file with exactly 10 MB
    * free is refused with a toast. Any exception closes the channels, shows its message and
    * returns false.
    */
   boolean copyFileTo(final String s, String s2, final String s3) {
      if (!s2.endsWith("/")) {
         s2 += "/";
      }
      FileChannel channel = null;
      FileChannel channel2 = null;
      boolean b;
      try {
         final File file = new File(s);
         if (file.length() >= StorageSpace.getFreeBytes(s2)) {
            Toast.makeText(this, "No space to copy " + s3, Toast.LENGTH_LONG).show();
            b = false;
         }
         else {
            final FileInputStream fileInputStream = new FileInputStream(file);
            channel2 = fileInputStream.getChannel();
            final FileOutputStream fileOutputStream = new FileOutputStream(new File(s2 + s3));
            channel = fileOutputStream.getChannel();
            channel.transferFrom(channel2, 0L, channel2.size());
            fileInputStream.close();
            fileOutputStream.close();
            channel2.close();
            channel2 = null;
            channel.close();
            b = true;
         }
      }
      catch (Exception ex) {
         try {
            if (channel2 != null) {
               channel2.close();
            }
            if (channel != null) {
               channel.close();
            }
         }
         catch (Exception ex2) {}
         Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
         b = false;
      }
      return b;
   }
   
   /**
    * Recreates the cache folders and writes every bundled resource into the data folder, trying
    * split resources (name1, name2, …) where a single one may be missing. Only Resources.rsr and
    * LangPack.rsr decide the result; other failures are ignored. A LangPackTablet.rsr that can't
    * be extracted is deleted, so no older copy stays next to the new files. The repeated toasts
    * keep the message visible during a long restore.
    */
   private boolean restoreResources() {
      this.ensureDir("AdverPoi");
      this.ensureDir("AdvPoiCache");
      this.ensureDir("AvatarCache");
      this.ensureDir("FileCache");
      this.ensureDir("Scripts");
      this.extractRawResource("splash", "Splash.rsr");
      Toast.makeText(this, "Restoring resources. Wait please...", Toast.LENGTH_SHORT).show();
      this.extractRawResource("autoscale", "autoscale.xml");
      this.extractRawResource("default_ini", "default.ini");
      this.extractRawResource("version", "version.ini");
      this.extractRawResource("hotkeys", "HotKeys.dat");
      this.extractRawResource("silence", "silence.stub");
      this.extractRawResource("vpackcat", "vpackcat.bin");
      this.extractRawResource("qm", "QM.dat");
      if (!this.extractRawResource("cgfont", "CGFont.cgf")) {
         this.extractNumberedRaw("cgfont", "CGFont.cgf");
      }
      final boolean extractRawResource = this.extractRawResource("resources", "Resources.rsr");
      Toast.makeText(this, "Restoring resources. Wait please...", Toast.LENGTH_SHORT).show();
      boolean extractRawResource2 = this.extractRawResource("langpack", "LangPack.rsr");
      if (!extractRawResource2) {
         extractRawResource2 = this.extractNumberedRaw("langpack", "LangPack.rsr");
      }
      Toast.makeText(this, "Restoring resources. Wait please...", Toast.LENGTH_SHORT).show();
      if (!this.extractResource("langpacktablet", "LangPackTablet.rsr")) {
         new File(SelvoRix.dataPath + File.separator + "LangPackTablet.rsr").delete();
      }
      else {
         Toast.makeText(this, "Restoring resources. Wait please...", Toast.LENGTH_SHORT).show();
      }
      this.extractResource("coverages", "Coverages.dat");
      this.extractResource("en_female", "en_female.cgsnd");
      this.extractResource("ru_female", "ru_female.cgsnd");
      this.extractResource("es_female", "es_female.cgsnd");
      this.extractNumberedRaw("worldmap", "CGMaps/WorldMap.cgweb");
      return extractRawResource && extractRawResource2;
   }
   
   /**
    * Only the activity's own notification id 1 is cancelled; in foreground-service mode the
    * service owns the notification.
    */
   final void cancelNotification() {
      if (!SelvoRix.useForegroundService) {
         ((NotificationManager)this.getSystemService("notification")).cancel(1);
      }
   }
   
   /**
    * Posts the persistent "Running" notification id 1. FLAG_NO_CLEAR keeps it from being swiped
    * away, and tapping it reopens this activity.
    */
   private void showRunningNotification() {
      if (!SelvoRix.useForegroundService) {
         try {
            final PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, SelvoRix.class), PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(selvorix.galrevik.net.R.drawable.notification_icon);
            builder.setContentTitle(this.getResources().getString(selvorix.galrevik.net.R.string.app_name));
            builder.setContentText("Running");
            builder.setContentIntent(activity);
            final Notification notification = builder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            ((NotificationManager)this.getSystemService("notification")).notify(1, notification);
         }
         catch (Exception ex) {}
      }
   }
   
   /**
    * Handler and task are created once. onCreate nulls the handler so that the next onResume
    * builds a new CommandTask bound to the new activity instance.
    */
   private void ensureCommandHandler() {
      if (SelvoRix.commandHandler == null) {
         SelvoRix.commandHandler = new Handler();
         SelvoRix.commandTask = new CommandTask(this);
      }
   }
   
   /**
    * Created once per process; setGpsActive posts locationPoller to it whenever location updates
    * are switched on.
    */
   private void ensureLocationHandler() {
      if (SelvoRix.locationHandler == null) {
         SelvoRix.locationHandler = new Handler();
         SelvoRix.locationPoller = new LocationPoller(this);
      }
   }
   
   // speech recognition is regarded as running for at most a minute
   private boolean isGpsPaused() {
      // isQuiet calls this, so voice output stays muted while recognition is pending. A check 61 s
      // after startSpeech clears the mark, even if no result ever came.
      if (SelvoRix.speechStartTime > 0L && System.currentTimeMillis() - SelvoRix.speechStartTime > 60000L) {
         SelvoRix.speechStartTime = 0L;
      }
      return SelvoRix.speechStartTime > 0L;
   }
   
   /**
    * Quiet while speech recognition runs, while sound is off or muted, and while a phone call is
    * active. No telephony service also counts as quiet, but an exception from the call-state query
    * counts as not quiet.
    */
   private boolean isQuiet() {
      boolean b;
      if (!this.isGpsPaused() && !SelvoRix.soundOff && !SelvoRix.soundMuted) {
         b = false;
         try {
            final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
            if (telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
               return false;
            }
            b = true;
         }
         catch (Exception ex) {}
      }
      else {
         b = true;
      }
      return b;
   }
   
   /**
    * The alternative compass listener takes precedence whenever it exists; the same rule holds in
    * pauseCompass, setCompassActive and setCompassRate.
    */
   private void resumeCompass() {
      if (this.altCompassListener != null) {
         this.altCompassListener.startListening();
      }
      else if (this.compassListener != null) {
         this.compassListener.start();
      }
   }
   
   private void pauseCompass() {
      if (this.altCompassListener != null) {
         this.altCompassListener.stopListening();
      }
      else if (this.compassListener != null) {
         this.compassListener.stop();
      }
   }
   
   /**
    * Takes files off playQueue until one is being prepared; playerBusy then stops the loop, so at
    * most one prepareAsync is in flight. A file that throws is logged and skipped, and the next
    * one is tried. Names ending in ".ru.wav" are logged without that suffix.
    */
   final void playNext() {
      while (!SelvoRix.playerBusy && SelvoRix.playQueue.size() > 0) {
         try {
            final String s = (String)SelvoRix.playQueue.remove(0);
            String substring = s.substring(s.lastIndexOf('/') + 1);
            if (substring.endsWith(".ru.wav")) {
               substring = substring.substring(0, substring.length() - 7);
            }
            logSound("play " + substring);
            SelvoRix.mediaPlayer.setDataSource(s);
            Api26Helper.setStreamType(SelvoRix.mediaPlayer, SelvoRix.audioStream);
            SelvoRix.mediaPlayer.setLooping(false);
            SelvoRix.mediaPlayer.prepareAsync();
            SelvoRix.playerBusy = true;
         }
         catch (Exception ex) {
            logSound("exception " + ex.getLocalizedMessage());
         }
      }
   }
   
   /**
    * Without CAMERA permission it asks with code 8, whose result only tells the user to retry.
    * Otherwise it starts the camera with an output file in FileCache named by the current time,
    * shared through the package's ".provider" FileProvider, and onActivityResult sends that path
    * on result 6220. Returns true only when a camera activity was started.
    */
   private boolean takePhoto() {
      boolean b = false;
      if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
         ActivityCompat.requestPermissions(this, new String[] { "android.permission.CAMERA" }, 8);
      }
      else {
         try {
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intent.resolveActivity(this.getPackageManager()) != null) {
               final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
               SelvoRix.photoPath = SelvoRix.dataPath + File.separator + "FileCache" + File.separator + "photo-" + simpleDateFormat.format(new Date()) + ".jpg";
               intent.putExtra("output", FileProvider.getUriForFile(this, this.getPackageName() + ".provider", new File(SelvoRix.photoPath)));
               this.startActivityForResult(intent, 6220);
               b = true;
            }
         }
         catch (Exception ex) {}
      }
      return b;
   }
   
   /**
    * Any failure, such as a missing location service, reads as disabled.
    */
   private boolean isGpsEnabled() {
      boolean b = false;
      try {
         b = ((LocationManager)this.getSystemService("location")).isProviderEnabled("gps");
      }
      catch (Exception ex) {}
      return b;
   }
   
   private static void stopSounder() {
      if (SelvoRix.audioRecorder != null) {
         SelvoRix.audioRecorder.cancel();
      }
   }
   
   /**
    * The chosen image comes back in onActivityResult with request code 49645.
    */
   private void pickMedia() {
      try {
         this.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 49645);
      }
      catch (Exception ex) {
         Toast.makeText(this, "Cannot run gallery: " + ex.getMessage(), Toast.LENGTH_LONG).show();
      }
   }
   
   /**
    * Needs audioContext, which onCreate creates on API 8 and later; both focus calls do nothing
    * without it.
    */
   private static void requestAudioFocus() {
      final AudioFocusHandler audioContext = SelvoRix.audioContext;
      if (audioContext != null) {
         final AudioManager audioManager = (AudioManager)audioContext.getContext().getSystemService("audio");
         if (audioManager != null) {
            Api8Helper.requestFocus(audioManager, audioContext, SelvoRix.audioStream);
         }
      }
   }
   
   private static void abandonAudioFocus() {
      final AudioFocusHandler audioContext = SelvoRix.audioContext;
      if (audioContext != null) {
         final AudioManager audioManager = (AudioManager)audioContext.getContext().getSystemService("audio");
         if (audioManager != null) {
            Api8Helper.abandonFocus(audioManager, audioContext);
         }
      }
   }
   
   /**
    * Plays the oldest queued buffer, and soundPlaying keeps a second call from starting another
    * until the current one ends; an empty queue gives up audio focus. Each buffer starts with its
    * PCM length, sample rate and encoding, and a length of 0 or an unknown encoding skips the
    * buffer and wakes the handler for the next. The frame count sets the completion marker and the
    * deadline: 44100 bytes of 16-bit audio at 22050 Hz are 22050 frames, 1000 ms, so the deadline
    * is now plus 6000 ms.
    */
   static void playSoundQueue() {
      if (!SelvoRix.soundPlaying) {
         SelvoRix.soundPlaying = true;
         if (SelvoRix.soundQueue.isEmpty()) {
            abandonAudioFocus();
            SelvoRix.playbackDeadline = 0L;
            SelvoRix.soundPlaying = false;
         }
         else {
            final byte[] array = (byte[])SelvoRix.soundQueue.remove(0);
            logSound("started " + array.length);
            final int a = readIntLe(array, 0);
            final int a2 = readIntLe(array, 4);
            final int a3 = readIntLe(array, 8);
            if (a == 0) {
               SelvoRix.soundPlaying = false;
               SelvoRix.soundHandler.sendMessage(SelvoRix.soundHandler.obtainMessage());
            }
            else {
               int n;
               switch (a3) {
                  case AudioFormat.ENCODING_PCM_16BIT: {
                     n = a / 2;
                     break;
                  }
                  case AudioFormat.ENCODING_PCM_8BIT: {
                     n = a;
                     break;
                  }
                  default: {
                     SelvoRix.soundPlaying = false;
                     SelvoRix.soundHandler.sendMessage(SelvoRix.soundHandler.obtainMessage());
                     return;
                  }
               }
               final int n2 = n * 1000 / a2;
               SelvoRix.playbackDeadline = System.currentTimeMillis() + n2 + 5000L;
               final int minBufferSize = AudioTrack.getMinBufferSize(a2, SystemHelper.getOutputChannelConfig(), a3);
               final AudioTrack audioTrack = Api26Helper.createAudioTrack(SelvoRix.audioStream, a2, SystemHelper.getOutputChannelConfig(), a3, minBufferSize, AudioTrack.MODE_STREAM);
               try {
                  audioTrack.setNotificationMarkerPosition(n);
                  audioTrack.setPlaybackPositionUpdateListener(new PlaybackMarkerListener());
                  int i = 10;
                  // Waits up to ten times 50 ms for the track to initialize, then plays
                  // regardless.
                  while (--i >= 0 && audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                     sleepQuietly(50L);
                  }
                  audioTrack.play();
                  // Data after the 12-byte header is written in minimum-buffer pieces: 10000 bytes
                  // with a 4096-byte minimum go out as 4096, 4096 and 1808. Data shorter than one
                  // piece is written in a single call.
                  final int n3 = a / minBufferSize;
                  if (n3 != 0) {
                     for (int j = 0; j < n3; ++j) {
                        audioTrack.write(array, j * minBufferSize + 12, minBufferSize);
                     }
                     final int rest = a % minBufferSize;
                     if (rest > 0) {
                        audioTrack.write(array, n3 * minBufferSize + 12, rest);
                     }
                     return;
                  }
                  audioTrack.write(array, 12, a);
               }
               catch (Exception ex) {
                  // On failure the track is released and the next buffer is tried, so one bad
                  // buffer doesn't stop the queue.
                  audioTrack.release();
                  SelvoRix.soundPlaying = false;
                  SelvoRix.soundHandler.sendMessage(SelvoRix.soundHandler.obtainMessage());
               }
            }
         }
      }
   }
   
   /**
    * Always stops any running player first, so only one AudioPlayer thread exists; the handler is
    * shared by all of them.
    */
   private static void startSoundPlay() {
      if (SelvoRix.audioPlayer != null) {
         SelvoRix.audioPlayer.stop();
         SelvoRix.audioPlayer = null;
      }
      if (SelvoRix.soundPlayerHandler == null) {
         SelvoRix.soundPlayerHandler = new SoundPlayerHandler();
      }
      new Thread(SelvoRix.audioPlayer = new AudioPlayer(SelvoRix.soundPlayerHandler)).start();
   }
   
   private static void stopSoundPlay() {
      if (SelvoRix.audioPlayer != null) {
         SelvoRix.audioPlayer.stop();
         SelvoRix.audioPlayer = null;
      }
   }
   
   /**
    * Drops all queued edits at once under textLock, keeping the three queues the same length.
    */
   static void clearPendingText() {
      synchronized (SelvoRix.textLock) {
         SelvoRix.pendingTypes.removeAllElements();
         SelvoRix.pendingTexts.removeAllElements();
         SelvoRix.pendingCodes.removeAllElements();
      }
   }
   
   /**
    * Little-endian 16-bit read, used for the WAV bits-per-sample field.
    */
   private static short readShortLe(final byte[] data, final int offset) {
      return (short)(((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF));
   }
   
   /**
    * Handles recorder events. 3 appends the new bytes to soundBuffer and, in streaming mode,
    * passes on every full chunk. 1 passes on what is left and ends streaming. 2 and 4 send message
    * 1523 with 1 and 0 respectively, and 4 also sends an empty OnSoundData. Sound data is always
    * labelled 16000 and 16.
    */
   static void handleSoundCommand(final int what, final byte[] data) {
      switch (what) {
         case 1: {
            if (SelvoRix.soundBuffer != null) {
               OnSoundData(SelvoRix.soundBuffer, SelvoRix.soundBuffer.length, 16000, 16);
               SelvoRix.soundBuffer = null;
            }
            SelvoRix.soundStream = 0;
            break;
         }
         case 2: {
            OnNativeSystemMessage(1523, 1, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
            break;
         }
         case 3: {
            if (data != null) {
               int n2;
               if (SelvoRix.soundBuffer == null) {
                  n2 = 0;
                  SelvoRix.soundBuffer = new byte[data.length];
               }
               else {
                  n2 = SelvoRix.soundBuffer.length;
                  final byte[] soundBuffer = new byte[data.length + n2];
                  System.arraycopy(SelvoRix.soundBuffer, 0, soundBuffer, 0, n2);
                  SelvoRix.soundBuffer = soundBuffer;
               }
               System.arraycopy(data, 0, SelvoRix.soundBuffer, n2, data.length);
               // with a chunk size set, pass the recording on in chunks of that size
               if (SelvoRix.soundStream > 0) {
                  // With a 24576-byte chunk size, a 30000-byte buffer sends one chunk and keeps
                  // 5424 bytes; an exact multiple sends its last chunk and empties the buffer.
                  while (SelvoRix.soundBuffer.length > SelvoRix.soundStream) {
                     OnSoundData(SelvoRix.soundBuffer, SelvoRix.soundStream, 16000, 16);
                     final byte[] soundBuffer2 = new byte[SelvoRix.soundBuffer.length - SelvoRix.soundStream];
                     System.arraycopy(SelvoRix.soundBuffer, SelvoRix.soundStream, soundBuffer2, 0, soundBuffer2.length);
                     SelvoRix.soundBuffer = soundBuffer2;
                  }
                  if (SelvoRix.soundBuffer.length == SelvoRix.soundStream) {
                     OnSoundData(SelvoRix.soundBuffer, SelvoRix.soundStream, 16000, 16);
                     SelvoRix.soundBuffer = null;
                  }
               }
            }
            break;
         }
         case 4: {
            OnNativeSystemMessage(1523, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
            OnSoundData(null, 0, 0, 0);
            break;
         }
         default:
            break;
      }
   }
   
   /**
    * Appends a timestamped line to extcmd.txt, opening and closing the file each time; does
    * nothing when onCreate found no such log.
    */
   public static void logExtCmd(final String command) {
      if (SelvoRix.extCmdLogPath != null) {
         try {
            final FileWriter fileWriter = new FileWriter(SelvoRix.extCmdLogPath, true);
            final String format = new SimpleDateFormat("MMdd HH:mm:ss.S", Locale.US).format(new Date());
            fileWriter.write(format + " " + command + "\r\n");
            fileWriter.flush();
            fileWriter.close();
         }
         catch (Exception ex) {}
      }
   }
   
   /**
    * Applies the text and cursor the engine reports. With nothing pending, they are shown as is,
    * and only while the dialog exists. Otherwise they are matched against the oldest edit sent. On
    * a match, that edit is dropped and the next deferred key code, if any, is sent now. On a
    * mismatch, the edit is dropped and the dialog shows the sent text instead, with an
    * out-of-range cursor moved to its end: "abc" with cursor 5 becomes cursor 3.
    */
   private void updateEditText(final String text, final int cursor) {
      synchronized (SelvoRix.textLock) {
         if (SelvoRix.pendingTypes.size() == 0) {
            if (this.searchDialog != null) {
               final SearchDialog searchDialog = this.searchDialog;
               SelvoRix.currentText = text;
               searchDialog.setTextAndCursor(text, cursor);
            }
         }
         else {
            final String s2 = (String)SelvoRix.pendingTexts.get(0);
            final int intValue = (Integer)SelvoRix.pendingTypes.get(0);
            SelvoRix.pendingTypes.remove(0);
            SelvoRix.pendingTexts.remove(0);
            if (intValue == cursor && s2.equals(text)) {
               if (SelvoRix.pendingCodes.size() > 0) {
                  final int intValue2 = (Integer)SelvoRix.pendingCodes.get(0);
                  SelvoRix.pendingCodes.remove(0);
                  if (intValue2 == 1) {
                     OnNativeSystemMessage(272, 9472, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                     OnNativeSystemMessage(273, 9472, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                     if (this.searchDialog != null && SelvoRix.cursorPos > 0) {
                        this.searchDialog.setCursor(SelvoRix.cursorPos - 1);
                     }
                  }
                  else if (intValue2 == 2) {
                     OnNativeSystemMessage(272, 9984, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                     OnNativeSystemMessage(273, 9984, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                     if (this.searchDialog != null && SelvoRix.cursorPos < SelvoRix.currentText.length()) {
                        this.searchDialog.setCursor(SelvoRix.cursorPos + 1);
                     }
                  }
                  else {
                     OnNativeSystemMessage(274, intValue2, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
                  }
               }
            }
            else {
               SelvoRix.currentText = s2;
               if (intValue >= 0 && intValue <= SelvoRix.currentText.length()) {
                  SelvoRix.cursorPos = intValue;
               }
               else {
                  SelvoRix.cursorPos = SelvoRix.currentText.length();
               }
               if (this.searchDialog != null) {
                  this.searchDialog.setTextAndCursor(SelvoRix.currentText, SelvoRix.cursorPos);
               }
            }
         }
      }
   }
   
   /**
    * Queues a path for the MediaPlayer and, unless more parts follow, starts playing. When quiet,
    * nothing is queued and everything waiting is dropped; a file whose name starts with '.' is
    * never queued. The player and its listeners are built on first use with the current volume.
    */
   private void startPlayback(final String path, final boolean more) {
      if (SelvoRix.playQueue == null) {
         SelvoRix.playQueue = new ArrayList();
      }
      if (this.isQuiet()) {
         try {
            while (SelvoRix.playQueue.size() > 0) {
               SelvoRix.playQueue.remove(0);
            }
         }
         catch (Exception ex) {}
      }
      else if (path.charAt(path.lastIndexOf(File.separator) + 1) != '.') {
         SelvoRix.playQueue.add(path);
      }
      if (!more && !SelvoRix.playerBusy) {
         if (SelvoRix.mediaPlayer == null) {
            SelvoRix.mediaPlayer = new MediaPlayer();
            SelvoRix.mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this));
            if (SelvoRix.playbackHandler == null) {
               SelvoRix.playbackFinishedTask = new PlaybackFinishedRunnable(this);
               SelvoRix.playbackHandler = new Handler();
            }
            SelvoRix.mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
            SelvoRix.mediaPlayer.setVolume(SelvoRix.volume, SelvoRix.volume);
            logSound("player created, volume " + String.format(Locale.US, "%.2f", SelvoRix.volume));
         }
         this.playNext();
      }
   }
   
   // copies raw resources name1, name2, ... one after another into a single file
   private boolean extractNumberedRaw(final String str, final String str2) {
      // Part 1 truncates the target and every later part appends. The loop ends at the first
      // missing number, so parts after a gap are ignored. Returns false when part 1 doesn't exist
      // or a read or write fails.
      boolean b;
      try {
         b = true;
         final String packageName = this.getPackageName();
         final Resources resources = this.getResources();
         int identifier = 0;
         int identifier2;
         do {
            ++identifier;
            identifier2 = resources.getIdentifier(String.format(Locale.US, "%s%d", str, Integer.valueOf(identifier)), "raw", packageName);
            if (identifier2 != 0) {
               final InputStream openRawResource = resources.openRawResource(identifier2);
               final FileOutputStream fileOutputStream = new FileOutputStream(SelvoRix.dataPath + File.separator + str2, identifier > 1);
               final byte[] array = new byte[1024];
               while (true) {
                  final int read = openRawResource.read(array, 0, array.length);
                  if (read < 0) {
                     openRawResource.close();
                     fileOutputStream.close();
                     break;
                  }
                  fileOutputStream.write(array, 0, read);
               }
            }
         } while (identifier2 != 0);
         if (identifier <= 1) {
            b = false;
         }
      }
      catch (Exception ex) {
         b = false;
      }
      return b;
   }
   
   /**
    * Writes only when DeviceFlags.isFeatureEnabled() and isAlwaysOn() are true and onCreate found
    * log/billing.txt; the timestamp and the message are joined by "~".
    */
   public static void logBilling(final String message) {
      if (DeviceFlags.isFeatureEnabled() && DeviceFlags.isAlwaysOn() && SelvoRix.billingLogPath != null) {
         try {
            final FileWriter fileWriter = new FileWriter(SelvoRix.billingLogPath, true);
            final String format = new SimpleDateFormat("MMdd HH:mm:ss", Locale.US).format(new Date());
            fileWriter.write(format + "~" + message + "\r\n");
            fileWriter.flush();
            fileWriter.close();
         }
         catch (Exception ex) {}
      }
   }
   
   private boolean extractResource(final String name, final String fileName) {
      // Tries a single resource first and falls back to numbered parts.
      return this.extractRawResource(name, fileName) || this.extractNumberedRaw(name, fileName);
   }
   
   /**
    * Creates a folder under the data folder and puts an empty .nomedia file in it, which Android's
    * media scanner takes as a sign to skip the folder. Failures are ignored.
    */
   private void ensureDir(final String s) {
      final String string = SelvoRix.dataPath + File.separator + s + File.separator;
      final File file = new File(string);
      if (file.exists() || file.mkdirs()) {
         final File file2 = new File(string + ".nomedia");
         if (!file2.exists()) {
            try {
               file2.createNewFile();
            }
            catch (Exception ex) {}
         }
      }
   }
   
   private void setCompassActive(final boolean active) {
      if (this.altCompassListener != null) {
         this.altCompassListener.setEnabled(active);
      }
      else if (this.compassListener != null) {
         this.compassListener.setActive(active);
      }
   }
   
   /**
    * Applies only one correction of ±360: 350 becomes -10 and -190 becomes 170, but 600 becomes
    * 240.
    */
   static double wrapAngle(double angle) {
      if (angle < -180.0) {
         angle += 360.0;
      }
      else if (angle > 180.0) {
         angle -= 360.0;
      }
      return angle;
   }
   
   /**
    * Runs one command string from the engine. Tests are ordered and the first match wins, so "kbd
    * 8 " must stay before "kbd ", and "tick." matches anywhere in the string. Several names are
    * recognized and do nothing, and anything unmatched is treated as a sound file path for
    * playFile. A command taking over 500 ms is logged to sound.txt.
    */
   void handleCommand(final String s) {
      String s2 = null;
      if (s == null) {
         return;
      }
      final long currentTimeMillis = System.currentTimeMillis();
      if (s.equals("Minimize")) {
         // With pause1 set by GPSOn, minimizing also turns location updates off. onResume turns
         // them back on because gpsEnabledSince is kept.
         if (SelvoRix.gpsPaused) {
            this.setGpsActive(false);
         }
         this.moveTaskToBack(false);
      }
      else if (s.startsWith("GPSOn")) {
         SelvoRix.gpsPaused = s.contains("pause1");
         SelvoRix.gpsEnabledSince = System.currentTimeMillis();
         this.setGpsActive(true);
      }
      else if (s.equals("GPSOff")) {
         // Updates are switched off before gpsEnabledSince is cleared, so that the "Off" update
         // sent by setGpsActive still passes onGpsFix's check.
         this.setGpsActive(false);
         SelvoRix.gpsEnabledSince = 0L;
      }
      else if (s.equals("Orientation-On")) {
         this.setOrientation(true);
      }
      else if (s.equals("Orientation-Off")) {
         this.setOrientation(false);
      }
      else if (s.equals("Orientation-User")) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
         SelvoRix.savedOrientation = this.getRequestedOrientation();
      }
      else if (!s.equals("Orientation-Landscape") && !s.equals("Orientation-Portrait")) {
         if (s.startsWith("WWW ")) {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s.substring(4))));
         }
         else if (s.startsWith("PHONE ")) {
            try {
               this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + s.substring(6))));
            }
            catch (Exception ex) {
               Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
         }
         else if (s.startsWith("EMAIL ")) {
            try {
               final String trim = s.substring(6).trim();
               final Intent intent = new Intent("android.intent.action.SEND");
               intent.setType("plain/text");
               intent.putExtra("android.intent.extra.EMAIL", new String[] { trim });
               intent.putExtra("android.intent.extra.SUBJECT", "From " + this.getResources().getString(selvorix.galrevik.net.R.string.app_name) + " user");
               this.startActivity(Intent.createChooser(intent, "Send mail..."));
            }
            catch (Exception ex2) {
               Toast.makeText(this, ex2.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
         }
         else if (!s.equals("OpenHWKeysInput") && !s.equals("CloseHWKeysInput") && !s.equals("BackLightOn") && !s.equals("BackLightOff") && !s.equals("SYSICONAdd") && !s.equals("SYSICONDelete")) {
            if (s.startsWith("Volume ")) {
               // "Volume n" sets the output level in percent.
               this.setVolume(Integer.parseInt(s.substring(7)));
            }
            else if (!s.equals("vibrate")) {
               if (s.startsWith("msg")) {
                  this.showMessage(s.substring(3));
               }
               else if (s.startsWith("toastlong ")) {
                  Toast.makeText(this, s.substring(10), Toast.LENGTH_LONG).show();
               }
               else if (s.startsWith("toastshort ")) {
                  Toast.makeText(this, s.substring(11), Toast.LENGTH_SHORT).show();
               }
               else if (s.startsWith("notification ")) {
                  showNotification(this, s.substring(13));
               }
               else if (s.startsWith("buymap ")) {
                  if (DeviceFlags.isFeatureEnabled()) {
                     if (DeviceFlags.isAlwaysOn()) {
                        logBilling("command: " + s);
                     }
                     // "buymap restore" and "buymap updlics" query purchases with modes 1 and 2,
                     // creating PurchaseManager with that mode on first use. Any other name first
                     // checks the packages listed by GetLPN: if one is installed, the engine gets
                     // OnReapplicate with -1000 and no purchase starts. Otherwise "name:suffix" is
                     // split.
                     SelvoRix.buyMapName = s.substring(7);
                     if (SelvoRix.buyMapName.compareToIgnoreCase("restore") == 0) {
                        SelvoRix.buyMapName = null;
                        if (SelvoRix.purchaseManager == null) {
                           SelvoRix.purchaseManager = new PurchaseManager(this, DeviceFlags.getPublicKey(), 1);
                        }
                        else {
                           SelvoRix.purchaseManager.queryPurchases(1);
                        }
                     }
                     else if (SelvoRix.buyMapName.compareToIgnoreCase("updlics") == 0) {
                        SelvoRix.buyMapName = null;
                        if (SelvoRix.purchaseManager == null) {
                           SelvoRix.purchaseManager = new PurchaseManager(this, DeviceFlags.getPublicKey(), 2);
                        }
                        else {
                           SelvoRix.purchaseManager.queryPurchases(2);
                        }
                     }
                     else {
                        final PackageManager packageManager = this.getPackageManager();
                        if (packageManager != null) {
                           int n = 0;
                           while (true) {
                              final char[] packageName = GetLPN(n);
                              if (packageName == null) {
                                 break;
                              }
                              try {
                                 if (packageManager.getPackageInfo(new String(packageName), 0) != null) {
                                    OnReapplicate(SelvoRix.buyMapName, (int)(System.currentTimeMillis() / 1000L), -1000);
                                    return;
                                 }
                              }
                              catch (Exception ex3) {}
                              ++n;
                           }
                        }
                        final int index = SelvoRix.buyMapName.indexOf(':');
                        if (index >= 0) {
                           SelvoRix.buyMapSuffix = SelvoRix.buyMapName.substring(index + 1);
                           SelvoRix.buyMapName = SelvoRix.buyMapName.substring(0, index);
                        }
                        else {
                           SelvoRix.buyMapSuffix = null;
                        }
                        if (SelvoRix.purchaseManager == null) {
                           SelvoRix.purchaseManager = new PurchaseManager(this, DeviceFlags.getPublicKey(), 0);
                        }
                        else {
                           SelvoRix.purchaseManager.querySkuDetails(this);
                        }
                     }
                  }
               }
               else if (s.length() > 9 && s.substring(0, 9).equalsIgnoreCase("SwitchTo ") && !s.endsWith("_MD")) {
                  // the first non-comment line of taxiterminal.ini overrides the target package
                  try {
                     final BufferedReader bufferedReader = new BufferedReader(new FileReader(SelvoRix.dataPath + File.separator + "taxiterminal.ini"));
                     while (true) {
                        final String line = bufferedReader.readLine();
                        if (line != null) {
                           if (line.startsWith("#")) {
                              continue;
                           }
                           s2 = line.trim();
                        }
                        bufferedReader.close();
                        break;
                     }
                  }
                  catch (Exception ex4) {}
                  // Without an override from taxiterminal.ini, the package is the text after
                  // "SwitchTo " up to the first colon: "SwitchTo com.example.app:x" gives
                  // "com.example.app". Commands ending in "_MD" never get here.
                  if (s2 == null) {
                     final int index2 = s.indexOf(':', 9);
                     s2 = (index2 > 0 ? s.substring(9, index2) : s.substring(9)).trim();
                  }
                  try {
                     final Intent intent2 = new Intent("android.intent.action.SEND");
                     intent2.setPackage(s2);
                     this.startActivity(intent2);
                  }
                  catch (Exception ex5) {
                     Toast.makeText(this, ex5.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                  }
               }
               else if (s.equals("SpeechRecognize")) {
                  this.startSpeech();
               }
               else if (s.startsWith("UseMPlayer ")) {
                  SelvoRix.useMediaPlayer = Integer.parseInt(s.substring(11)) > 0;
                  logSound("player=" + (SelvoRix.useMediaPlayer ? "yes" : "no"));
               }
               else if (s.startsWith("AudioStream")) {
                  // The character after "AudioStream" picks stream 1 to 5, and any other character
                  // is ignored. A change recomputes the track buffer, releases the MediaPlayer so
                  // the next playback builds one for the new stream, and reapplies the stored
                  // volume.
                  int n2 = 1;
                  switch (s.charAt(11)) {
                     case '1': {
                        break;
                     }
                     case '2': {
                        n2 = 2;
                        break;
                     }
                     case '3': {
                        n2 = 3;
                        break;
                     }
                     case '4': {
                        n2 = 4;
                        break;
                     }
                     case '5': {
                        n2 = 5;
                        break;
                     }
                     default: {
                        n2 = -1;
                        break;
                     }
                  }
                  if (n2 >= 0 && n2 != SelvoRix.audioStream) {
                     SelvoRix.trackBufferSize = AudioTrack.getMinBufferSize(22050, SystemHelper.getOutputChannelConfig(), AudioFormat.ENCODING_PCM_16BIT);
                     SelvoRix.audioStream = n2;
                     if (SelvoRix.mediaPlayer != null) {
                        SelvoRix.mediaPlayer.release();
                        SelvoRix.mediaPlayer = null;
                     }
                     SelvoRix.playbackHandler = null;
                     logSound("AudioStream " + SelvoRix.audioStream + " " + SelvoRix.trackBufferSize + " player=" + (SelvoRix.useMediaPlayer ? "yes" : "no"));
                     this.setVolume((int)(SelvoRix.volume * 100.0f));
                  }
               }
               else if (s.startsWith("kbd 8 ")) {
                  // "kbd 8 text" updates the edit text with the cursor at its end; "kbd n [text]"
                  // passes n as flags to showKeyboard.
                  this.showKeyboard(8, s.substring(6), s.length() - 6);
               }
               else if (s.startsWith("kbd ")) {
                  final String[] split = s.split(" ", 4);
                  if (split.length > 1) {
                     this.showKeyboard(Integer.parseInt(split[1]), split.length > 2 ? split[2] : null, -1);
                  }
               }
               else if (s.equals("EditTextChanged")) {
                  // The engine's edit text starts with a four-digit cursor and a separator: "0003
                  // abc" gives cursor 3 and text "abc".
                  final String s6 = OnGetEditText();
                  if (s6 != null) {
                     this.showKeyboard(8, s6.substring(5), Integer.parseInt(s6.substring(0, 4)));
                  }
               }
               else if (s.equals("StartSounder")) {
                  // A plain recording is delivered whole when it ends, while "StartSounderStream"
                  // streams it in 24576-byte chunks.
                  this.startRecording(0);
               }
               else if (s.startsWith("StartSounderStream ")) {
                  this.startRecording(24576);
               }
               else if (s.equals("StopSounder")) {
                  stopSounder();
               }
               else if (s.equals("StartSoundPlay")) {
                  startSoundPlay();
               }
               else if (s.equals("SoundPlay")) {
                  playSound(null, this.isQuiet());
               }
               else if (s.equals("StopSoundPlay")) {
                  stopSoundPlay();
               }
               else if (s.equals("GetMediaFile")) {
                  this.pickMedia();
               }
               else if (s.equals("GetCameraFile")) {
                  this.takePhoto();
               }
               else if (s.startsWith("SendToMessanger ")) {
                  this.shareText(s.substring(16));
               }
               else if (s.equals("RunGC")) {
                  System.gc();
               }
               else if (s.startsWith("Compass ")) {
                  this.setCompassRate(Integer.parseInt(s.substring(8)));
               }
               else if (s.equals("SetNetworkState")) {
                  this.updateNetworkState();
               }
               else if (s.startsWith("2ClipBoard ")) {
                  final Intent intent3 = new Intent();
                  intent3.setAction("android.intent.action.SEND");
                  intent3.putExtra("android.intent.extra.TEXT", s.substring(11));
                  intent3.setType("text/plain");
                  this.startActivity(intent3);
               }
               else if (s.equals("FromClipBoard")) {
                  final String text = ClipboardHelper.readText(this);
                  if (text != null) {
                     OnSetEditText(text);
                  }
               }
               else if (s.startsWith("InetRadio")) {
                  // Works as a toggle: an existing radio player is released; otherwise a streaming
                  // thread starts, unless the command says the program is offline. While the
                  // thread reference is set, the command does nothing.
                  if (SelvoRix.radioThread == null) {
                     if (SelvoRix.radioPlayer != null) {
                        SelvoRix.radioPlayer.release();
                        SelvoRix.radioPlayer = null;
                     }
                     else if (s.equals("InetRadio*noInet")) {
                        Toast.makeText(this, DeviceFlags.isRussianLocale() ? "\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0432 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435 \u043e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\n\nProgram is off-line" : "Program is off-line", Toast.LENGTH_LONG).show();
                     }
                     else {
                        SelvoRix.radioThread = new Thread(new StreamPlayerTask(this));
                        SelvoRix.radioThread.start();
                     }
                  }
               }
               else if (s.equals("LoadPLTData")) {
                  new PltFileBrowser(this, SelvoRix.pltPath).showDialog();
               }
               else if (s.equals("LoadGPXData")) {
                  new GpxFileBrowser(this, SelvoRix.gpxPath).showDialog();
               }
               else if (s.startsWith("ExportTrack ")) {
                  new SavePltDialog(this, SelvoRix.pltPath, s.substring(12)).showDialog();
               }
               else if (s.contains("tick.")) {
                  // Any command containing "tick." vibrates for 60 ms instead of being played.
                  this.vibrate(60);
               }
               else {
                  this.playFile(s);
               }
            }
         }
      }
      final long elapsed = System.currentTimeMillis() - currentTimeMillis;
      if (elapsed > 500L) {
         logSound("*** " + s + " elapsed " + elapsed + " ms");
      }
   }
   
   /**
    * The compass follows location on and off. When turning on with the GPS provider disabled, the
    * location settings screen opens at most once every 300000 ms.
    */
   private void setLocationActive(final boolean active) {
      this.setCompassActive(active);
      if (active && !this.isGpsEnabled() && System.currentTimeMillis() > SelvoRix.gpsSettingsShownAt + 300000L) {
         this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
         SelvoRix.gpsSettingsShownAt = System.currentTimeMillis();
      }
   }
   
   /**
    * Returns false when no chooser can be started.
    */
   private boolean shareText(final String text) {
      boolean ok = false;
      try {
         final Intent intent = new Intent("android.intent.action.SEND");
         intent.setType("text/plain");
         intent.putExtra("android.intent.extra.TEXT", text);
         this.startActivity(Intent.createChooser(intent, ""));
         ok = true;
      }
      catch (Exception ex) {}
      return ok;
   }
   
   /**
    * Registers or removes the location listener. Turning on does nothing if a listener exists;
    * otherwise it asks the GPS provider for every update and the network provider at most once a
    * second, each failure adding a line to the message. With neither provider, the listener is
    * discarded, an error toast appears and false is returned; network alone still runs but shows
    * the message. Turning off removes the listener and forgets the last position. Returns true
    * unless an exception escapes.
    */
   boolean toggleLocation(final boolean on) {
      boolean b2 = false;
      try {
         final LocationManager locationManager = (LocationManager)this.getSystemService("location");
         if (on) {
            this.setLocationActive(true);
            if (SelvoRix.locationListener == null) {
               SelvoRix.lastLocation = null;
               SelvoRix.lastLocationTime = 0L;
               SelvoRix.locationListener = new LocationReceiver(this);
               if (SelvoRix.locationListener != null) {
                  String string = "";
                  // bit 1: GPS provider active, bit 2: network provider active
                  int n3;
                  try {
                     if (locationManager.isProviderEnabled("gps")) {
                        locationManager.requestLocationUpdates("gps", 0L, 0.0f, SelvoRix.locationListener);
                        n3 = 1;
                     }
                     else {
                        string = "\nGPS: disabled";
                        n3 = 0;
                     }
                  }
                  catch (SecurityException ex) {
                     string = "\nGPS: " + ex.getLocalizedMessage();
                     n3 = 0;
                  }
                  catch (Exception ex2) {
                     string = "\nGPS: " + ex2.getLocalizedMessage();
                     n3 = 0;
                  }
                  try {
                     if (locationManager.isProviderEnabled("network")) {
                        locationManager.requestLocationUpdates("network", 1000L, 0.0f, SelvoRix.locationListener);
                        n3 |= 2;
                     }
                     else {
                        string += "\nA-GPS: disabled";
                     }
                  }
                  catch (SecurityException ex3) {
                     string += "\nA-GPS: " + ex3.getLocalizedMessage();
                  }
                  catch (Exception ex4) {
                     string += "\nA-GPS: " + ex4.getLocalizedMessage();
                  }
                  // A setup is written to the GPS log, with the reasons collected above, only when
                  // not both providers run.
                  if (SelvoRix.gpsLog != null && n3 != 3) {
                     try {
                        String s2 = new SimpleDateFormat("MMdd HH:mm:ss", Locale.US).format(new Date());
                        switch (n3) {
                           case 0: {
                              s2 += "GPS failure:\r" + string;
                              break;
                           }
                           case 1: {
                              s2 += "GPS is On:\r" + string;
                              break;
                           }
                           case 2: {
                              s2 += "A-GPS is On:\r" + string;
                              break;
                           }
                           default:
                              break;
                        }
                        SelvoRix.gpsLog.write(s2 + "\r\n");
                        SelvoRix.gpsLog.flush();
                     }
                     catch (Exception ex5) {}
                  }
                  switch (n3) {
                     case 0: {
                        SelvoRix.locationListener = null;
                        this.setLocationActive(false);
                        SelvoRix.lastLocation = null;
                        SelvoRix.lastLocationTime = 0L;
                        Toast.makeText(this, "GPS error: " + string, Toast.LENGTH_LONG).show();
                        return false;
                     }
                     case 2: {
                        Toast.makeText(this, "GPS error: " + string, Toast.LENGTH_LONG).show();
                        break;
                     }
                     default:
                        break;
                  }
               }
            }
         }
         else {
            if (SelvoRix.locationListener != null) {
               locationManager.removeUpdates(SelvoRix.locationListener);
               SelvoRix.locationListener = null;
            }
            this.setLocationActive(false);
            SelvoRix.lastLocation = null;
            SelvoRix.lastLocationTime = 0L;
         }
         b2 = true;
      }
      catch (Exception ex6) {}
      return b2;
   }
   
   /**
    * Sets activityState to 0, so onStop finishes the activity and onDestroy ends the process. The
    * dialog can't be cancelled, which leaves only the exit button.
    */
   private void showExitDialog(final String message) {
      SelvoRix.activityState = 0;
      this.cancelNotification();
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setNeutralButton(selvorix.galrevik.net.R.string.exit, new ExitDialogClickListener(this));
      builder.setCancelable(false);
      builder.create().show();
   }
   
   /**
    * Turning on first needs ACCESS_FINE_LOCATION; without it, the request is made with code 1 and
    * onRequestPermissionsResult calls back here with the outcome. After a successful toggle,
    * turning on starts locationPoller, and turning off sends the engine a precision -2 update,
    * which logGps writes as "Off".
    */
   private void setGpsActive(final boolean on) {
      if (on) {
         if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 1);
            return;
         }
         Api28Helper.requestForegroundPermission(this);
      }
      if (this.toggleLocation(on)) {
         if (on) {
            SelvoRix.locationHandler.post(SelvoRix.locationPoller);
         }
         else {
            this.onGpsFix(0.0, 0.0, 0.0, 0.0, 0L, -2, 0, 0, -1000, 0);
         }
      }
   }
   
   private void showMessage(final String message) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setNeutralButton(selvorix.galrevik.net.R.string.ok, null);
      builder.setCancelable(false);
      builder.create().show();
   }
   
   /**
    * The bits are the permission request codes themselves, so hasPermissionFlag(16) asks whether
    * the code-16 request is still open.
    */
   private static void addPermissionFlag(final int flag) {
      SelvoRix.pendingPermissions |= flag;
   }
   
   // a trailing '*' means more parts follow and the sound is collected until the last part
   private void playFile(final String s) {
      // Backslashes become slashes. The gap since the previous part is logged when it exceeds 500
      // ms.
      final boolean b = s.endsWith("*");
      final String replace = (b ? s.substring(0, s.length() - 1) : s).replace('\\', '/');
      if (SelvoRix.lastPauseTime > 0L) {
         final long n = System.currentTimeMillis() - SelvoRix.lastPauseTime;
         if (n > 500L) {
            logSound("*** pause " + n + " ms");
         }
      }
      SelvoRix.lastPauseTime = b ? System.currentTimeMillis() : 0L;
      final String name = replace.substring(replace.lastIndexOf('/') + 1);
      final String label = "<<" + (name.endsWith(".ru.wav") ? name.substring(0, name.length() - 7) : name) + ">>";
      logSound(b ? label + "+" : label);
      if (SelvoRix.useMediaPlayer) {
         this.startPlayback(replace, b);
      }
      else {
         int a;
         byte[] array;
         try {
            final File file = new File(replace);
            a = (int)file.length();
            final FileInputStream fileInputStream = new FileInputStream(file);
            array = new byte[a];
            fileInputStream.read(array);
            fileInputStream.close();
         }
         catch (Exception ex) {
            // A part that can't be read is skipped; an unreadable final part goes on with no data,
            // so earlier parts still play.
            if (b) {
               return;
            }
            a = 0;
            array = null;
         }
         int offset;
         if (a > 0) {
            // "RIFF" ... "WAVE"
            if (1179011410 != readIntLe(array, 0) || 1163280727 != readIntLe(array, 8)) {
               // Not a RIFF/WAVE file: nothing is played, and collected parts stay waiting.
               return;
            }
            short bits = 0;
            int rate = 0;
            offset = 0;
            int chunkSize;
            // Walks the chunks after the 12-byte RIFF header. Each chunk is an id, a size and data
            // padded to even length, so a 16-byte "fmt " chunk at 12 puts the next chunk at 36.
            // After the loop, a holds the data chunk size and offset holds its start.
            for (int i = 12; i < a; i += chunkSize + chunkSize % 2) {
               final int chunkId = readIntLe(array, i);
               chunkSize = readIntLe(array, i + 4);
               i += 8;
               switch (chunkId) {
                  // "fmt "
                  case 544501094: {
                     rate = readIntLe(array, i + 4);
                     bits = readShortLe(array, i + 14);
                     break;
                  }
                  // "data"
                  case 1635017060: {
                     offset = i;
                     a = chunkSize;
                     break;
                  }
                  default:
                     break;
               }
            }
            // Files that aren't 22050 Hz 16-bit are queued alone with their own rate and encoding,
            // and collected parts are left for the next standard file. Other bit depths are
            // dropped.
            if (a > 0 && (rate != 22050 || bits != 16)) {
               int n5;
               int n6;
               switch (bits) {
                  case 8: {
                     n5 = AudioFormat.ENCODING_PCM_8BIT;
                     n6 = SelvoRix.silenceMs * rate / 1000;
                     break;
                  }
                  case 16: {
                     n6 = SelvoRix.silenceMs * rate * 2 / 1000;
                     n5 = AudioFormat.ENCODING_PCM_16BIT;
                     break;
                  }
                  default: {
                     return;
                  }
               }
               final int minBufferSize = AudioTrack.getMinBufferSize(rate, SystemHelper.getOutputChannelConfig(), n5);
               // The buffer is the header, then silence, then the samples, with room rounded up to
               // the next multiple of the minimum buffer above the sample length: 5000 bytes with
               // a 4096-byte minimum reserve 8192 plus silence and header, and the unused tail
               // stays zero.
               final byte[] array2 = new byte[minBufferSize * ((a + minBufferSize) / minBufferSize) + (n6 + 12)];
               System.arraycopy(array, offset, array2, n6 + 12, a);
               this.enqueueSound(array2, n6 + a, rate, n5);
               return;
            }
         }
         else {
            offset = 0;
         }
         if (b) {
            if (a > 0) {
               if (SelvoRix.pendingSound == null) {
                  SelvoRix.pendingSound = new byte[a];
                  System.arraycopy(array, offset, SelvoRix.pendingSound, 0, a);
               }
               else {
                  final byte[] b2 = new byte[SelvoRix.pendingSound.length + a];
                  System.arraycopy(SelvoRix.pendingSound, 0, b2, 0, SelvoRix.pendingSound.length);
                  System.arraycopy(array, offset, b2, SelvoRix.pendingSound.length, a);
                  SelvoRix.pendingSound = b2;
               }
            }
         }
         else {
            // Leading silence in bytes at 22050 Hz 16-bit: 300 ms gives 300 × 22050 × 2 / 1000 =
            // 13230 bytes.
            final int n7 = SelvoRix.silenceMs * 22050 * 2 / 1000;
            byte[] array3;
            int a4;
            // The collected parts come first, then this file, all under one header, and
            // pendingSound is emptied.
            if (SelvoRix.pendingSound != null) {
               array3 = new byte[SelvoRix.trackBufferSize * ((SelvoRix.pendingSound.length + a + SelvoRix.trackBufferSize) / SelvoRix.trackBufferSize) + (n7 + 12)];
               System.arraycopy(SelvoRix.pendingSound, 0, array3, n7 + 12, SelvoRix.pendingSound.length);
               if (a > 0) {
                  System.arraycopy(array, offset, array3, n7 + 12 + SelvoRix.pendingSound.length, a);
               }
               a4 = n7 + SelvoRix.pendingSound.length + a;
               SelvoRix.pendingSound = null;
            }
            else {
               // Nothing collected and nothing read means nothing to play.
               if (a == 0) {
                  return;
               }
               array3 = new byte[SelvoRix.trackBufferSize * ((SelvoRix.trackBufferSize + a) / SelvoRix.trackBufferSize) + (n7 + 12)];
               if (a > 0) {
                  System.arraycopy(array, offset, array3, n7 + 12, a);
               }
               a4 = n7 + a;
               SelvoRix.pendingSound = null;
            }
            this.enqueueSound(array3, a4, 22050, AudioFormat.ENCODING_PCM_16BIT);
         }
      }
   }
   
   static boolean hasPermissionFlag(final int flag) {
      return (SelvoRix.pendingPermissions & flag) != 0x0;
   }
   
   /**
    * XOR is applied only to a set bit, so it clears the bit and never sets it.
    */
   private static void clearPermissionFlag(final int flag) {
      if (hasPermissionFlag(flag)) {
         SelvoRix.pendingPermissions ^= flag;
      }
   }
   
   /**
    * Records the package version and the device-identifier selection for readFilepackVersion on
    * the next start. Failures are ignored, so the restore may run again.
    */
   private void writeFilepackVersion(final int v) {
      try {
         final DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(SelvoRix.dataPath + File.separator + "filepack.ver", false));
         dataOutputStream.writeInt(SelvoRix.packageVersion);
         dataOutputStream.writeInt(v);
         dataOutputStream.close();
      }
      catch (Exception ex) {}
   }
   
   /**
    * Re-registers the location listener when the GPS provider is enabled, with gpsEnabledSince at
    * -1 during the restart, and then stamps gpsEnabledSince with the current time either way.
    */
   final void onGpsRestart(final int status) {
      if (this.isGpsEnabled()) {
         SelvoRix.gpsEnabledSince = -1L;
         this.toggleLocation(false);
         this.toggleLocation(true);
      }
      SelvoRix.gpsEnabledSince = System.currentTimeMillis();
   }
   
   /**
    * Stores percent as a gain clamped to 0..1. On the AudioTrack path with a stream other than
    * music, the stream's system volume is set in proportion: with a maximum of 15, 50% gives 7,
    * and 1% would give 0 but stays at 1, so only 0% silences it. On the music stream only the gain
    * is stored; with MediaPlayer, the gain goes to the player.
    */
   private void setVolume(final int percent) {
      int n2 = 1;
      SelvoRix.volume = (float)(percent * 0.01);
      if (SelvoRix.volume > 1.0f) {
         SelvoRix.volume = 1.0f;
      }
      else if (SelvoRix.volume < 0.0f) {
         SelvoRix.volume = 0.0f;
      }
      if (!SelvoRix.useMediaPlayer) {
         if (SelvoRix.audioStream != AudioManager.STREAM_MUSIC) {
            final AudioManager audioManager = (AudioManager)this.getSystemService("audio");
            if (percent != 0) {
               final int streamMaxVolume = audioManager.getStreamMaxVolume(SelvoRix.audioStream);
               final int n3 = streamMaxVolume * percent / 100;
               if (n3 != 0) {
                  if (n3 > streamMaxVolume) {
                     n2 = streamMaxVolume;
                  }
                  else {
                     n2 = n3;
                  }
               }
            }
            else {
               n2 = 0;
            }
            audioManager.setStreamVolume(SelvoRix.audioStream, n2, 0);
            logSound("stream[" + SelvoRix.audioStream + "] volume " + n2 + "/" + audioManager.getStreamMaxVolume(SelvoRix.audioStream) + " (" + percent + "%)");
         }
      }
      else if (SelvoRix.mediaPlayer != null) {
         SelvoRix.mediaPlayer.setVolume(SelvoRix.volume, SelvoRix.volume);
         logSound("player volume " + String.format(Locale.US, "%.2f", SelvoRix.volume) + " (" + percent + "%)");
      }
   }
   
   /**
    * Volume keys always step the music stream by one, clamped to 0..max, and stepping below 0
    * vibrates for 250 ms. Reaching 0 turns soundOff on and any other level turns it off, with
    * setSoundState showing the toast on a change. The system volume panel and click sound are
    * shown.
    */
   private void adjustStreamVolume(final int direction) {
      boolean off = false;
      final AudioManager audioManager = (AudioManager)this.getSystemService("audio");
      int n2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      final int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      int n3;
      if (direction > 0) {
         n3 = n2 + 1;
      }
      else {
         n3 = n2 - 1;
      }
      n2 = n3;
      if (n3 < 0) {
         this.vibrate(250);
         n2 = 0;
      }
      n3 = n2;
      if (n2 > streamMaxVolume) {
         n3 = streamMaxVolume;
      }
      if (n3 <= 0) {
         off = true;
      }
      this.setSoundState(off, SelvoRix.soundMuted);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, n3, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
      logSound("stream[3] volume " + n3 + "/" + streamMaxVolume);
   }
   
   /**
    * 0 keeps the compass off; other values are clamped, so 10 becomes 20 and 9000 becomes 5000.
    */
   private void setCompassRate(int compassInterval) {
      if (compassInterval != 0) {
         if (compassInterval < 20) {
            compassInterval = 20;
         }
         else if (compassInterval > 5000) {
            compassInterval = 5000;
         }
      }
      SelvoRix.compassInterval = compassInterval;
      if (this.altCompassListener != null) {
         this.altCompassListener.setSamplingRate(SelvoRix.compassInterval);
      }
      else if (this.compassListener != null) {
         this.compassListener.setRate(SelvoRix.compassInterval);
      }
   }
   
   private void vibrate(final int ms) {
      Api26Helper.vibrate((Vibrator)this.getSystemService("vibrator"), ms);
   }
   
   /**
    * Without RECORD_AUDIO it asks with code 4, whose result only tells the user to retry.
    * Otherwise each call starts the shared recorder on a new thread with the chosen chunk size.
    */
   private void startRecording(final int soundStream) {
      if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
         ActivityCompat.requestPermissions(this, new String[] { "android.permission.RECORD_AUDIO" }, 4);
      }
      else {
         SelvoRix.soundStream = soundStream;
         if (SelvoRix.audioRecorder == null) {
            SelvoRix.audioRecorder = new AudioRecorder(SelvoRix.recorderHandler);
         }
         SelvoRix.soundStream = soundStream;
         // 0 is the recorder's 10 s default, and clears the stop time of an earlier cancel
         SelvoRix.audioRecorder.setStopTime(soundStream != 0 ? System.currentTimeMillis() + 60000L : 0);
         new Thread(SelvoRix.audioRecorder).start();
      }
   }
   
   /**
    * Never clears the flag, so support found once stays recorded.
    */
   public void checkSpeechSupport() {
      if (this.getPackageManager().queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0).size() != 0) {
         SelvoRix.speechAvailable = true;
      }
   }
   
   /**
    * Flags bit 0x8 only updates the text, and only when the cursor is not negative. With bit 0x1
    * clear, the dialog is dismissed. Otherwise any open dialog is dropped and a new one opens on
    * currentText and cursorPos. Exceptions are ignored.
    */
   public void showKeyboard(final int flags, String text, final int cursor) {
      try {
         if ((flags & 0x8) == 0x8) {
            if (text == null || text.length() == 0) {
               text = "";
            }
            if (cursor >= 0) {
               this.updateEditText(text, cursor);
            }
         }
         else if ((flags & 0x1) == 0x0) {
            if (this.searchDialog != null) {
               this.searchDialog.dismiss();
            }
         }
         else {
            if (this.searchDialog != null) {
               final SearchDialog searchDialog = this.searchDialog;
               this.searchDialog = null;
               searchDialog.dismiss();
            }
            this.searchDialog = new SearchDialog(this, this, SelvoRix.currentText, SelvoRix.cursorPos);
            this.searchDialog.setOnDismissListener(new DialogDismissListener(this));
            this.searchDialog.show();
         }
      }
      catch (Exception ex) {}
   }
   
   /**
    * true restores the saved orientation request. false saves the current request and locks the
    * screen to landscape or portrait by its current shape; for rotations 180 and 270 this goes
    * through Api9Helper, on API 9 and later only. Does nothing below API 8.
    */
   public void setOrientation(final boolean unlock) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
         if (unlock) {
            this.setRequestedOrientation(SelvoRix.savedOrientation);
         }
         else {
            SelvoRix.savedOrientation = this.getRequestedOrientation();
            final Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            int requestedOrientation;
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
               requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            else {
               requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            switch (Api8Helper.getRotation(defaultDisplay)) {
               case Surface.ROTATION_0:
               case Surface.ROTATION_90: {
                  this.setRequestedOrientation(requestedOrientation);
                  break;
               }
               case Surface.ROTATION_180:
               case Surface.ROTATION_270: {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                     Api9Helper.setOrientation(this, requestedOrientation);
                  }
                  break;
               }
               default:
                  break;
            }
         }
      }
   }
   
   /**
    * Marks speech as running, which keeps voice output quiet, and asks for up to eight free-form
    * results with request code 49630. Without a recognizer, the engine gets the not-supported
    * error at once.
    */
   public void startSpeech() {
      if (SelvoRix.speechAvailable) {
         try {
            final Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra(Api8Helper.getCallingPackageExtra(), this.getPackageName());
            intent.putExtra("android.speech.extra.PROMPT", SelvoRix.recognizePrompt);
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            intent.putExtra("android.speech.extra.MAX_RESULTS", 8);
            SelvoRix.speechStartTime = System.currentTimeMillis();
            this.startActivityForResult(intent, 49630);
         }
         catch (Exception ex) {}
      }
      else {
         SelvoRix.speechStartTime = 0L;
         logExtCmd("cgcmd speechrecognize ERROR_NOT_SUPPORTED");
         OnExtCommand("cgcmd speechrecognize ERROR_NOT_SUPPORTED");
      }
   }
   
   /**
    * Request 49630 sends the speech result as "cgcmd speechrecognize" plus OK and one result per
    * line, or an error name; a cancelled or unknown result code sends the prefix alone. 49645
    * looks up the picked image's file path through the _data column and sends it as a media file
    * if found, and 6220 sends the photo path on success. Only other request codes reach the
    * superclass.
    */
   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
      if (requestCode == 49630) {
         String string = "cgcmd speechrecognize ";
         switch (resultCode) {
            case RESULT_OK: {
               final ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
               if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                  string += "OK";
                  for (int i = 0; i < stringArrayListExtra.size(); ++i) {
                     string += "\n" + stringArrayListExtra.get(i);
                  }
                  break;
               }
               string += "ERROR_NO_MATCH";
               break;
            }
            case RecognizerIntent.RESULT_NO_MATCH: {
               string += "ERROR_NO_MATCH";
               break;
            }
            case RecognizerIntent.RESULT_CLIENT_ERROR: {
               string += "ERROR_CLIENT";
               break;
            }
            case RecognizerIntent.RESULT_SERVER_ERROR: {
               string += "ERROR_SERVER";
               break;
            }
            case RecognizerIntent.RESULT_NETWORK_ERROR: {
               string += "ERROR_NETWORK";
               break;
            }
            case RecognizerIntent.RESULT_AUDIO_ERROR: {
               string += "ERROR_AUDIO";
               break;
            }
            default:
               break;
         }
         SelvoRix.speechStartTime = 0L;
         logExtCmd(string);
         OnExtCommand(string);
      }
      else {
         if (requestCode == 49645 && resultCode == RESULT_OK && intent != null) {
            final String[] array = { "_data" };
            final Uri data = intent.getData();
            String string2 = null;
            if (data != null) {
               final Cursor query = this.getContentResolver().query(data, array, null, null, null);
               if (query != null) {
                  if (query.moveToFirst()) {
                     final int column = query.getColumnIndex(array[0]);
                     if (column >= 0) {
                        string2 = query.getString(column);
                     }
                  }
                  query.close();
               }
            }
            if (string2 != null) {
               final String s = "cgcmd mediafile " + string2;
               logExtCmd(s);
               OnExtCommand(s);
            }
            return;
         }
         if (requestCode == 6220) {
            if (resultCode == RESULT_OK && SelvoRix.photoPath != null) {
               final String s2 = "cgcmd mediafile " + SelvoRix.photoPath;
               logExtCmd(s2);
               OnExtCommand(s2);
            }
            return;
         }
      }
      super.onActivityResult(requestCode, resultCode, intent);
   }
   
   @Override
   public void onConfigurationChanged(final Configuration configuration) {
      super.onConfigurationChanged(configuration);
   }
   
   /**
    * Runs the one-time start-up when initialized is true, then builds the window and surface view
    * on every creation. Each failure on the way shows the exit dialog, or waits for a permission
    * answer, and returns early, leaving the view unbuilt.
    */
   @Override
   protected void onCreate(final Bundle bundle) {
      super.onCreate(bundle);
      // Cleared so that onResume builds a CommandTask for this instance rather than keeping one
      // bound to an earlier activity.
      SelvoRix.commandHandler = null;
      if (SelvoRix.initError != null) {
         this.showExitDialog(SelvoRix.initError);
         return;
      }
      final Locale locale = Locale.getDefault();
      System.gc();
      if (SelvoRix.savedOrientation >= 0) {
         this.setRequestedOrientation(SelvoRix.savedOrientation);
      }
      if (SelvoRix.initialized) {
         try {
            final PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            SelvoRix.packageVersion = Api28Helper.getVersionCode(packageInfo);
            SelvoRix.versionName = packageInfo.versionName;
         }
         catch (Exception ex) {
            this.showMessage(ex.getLocalizedMessage());
         }
         // Without storage permission, the request is made with code 32 and creation stops here; a
         // grant restarts the activity so this block runs again.
         if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            addPermissionFlag(32);
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 32);
            return;
         }
         SetAPIVesrion(Build.VERSION.SDK_INT);
         if (DeviceFlags.isOnByDefault()) {
            try {
               SelvoRix.dataPath = Api8Helper.getExternalFilesPath(this);
               // The trailing separator is removed so later paths can add their own.
               if (SelvoRix.dataPath != null && SelvoRix.dataPath.endsWith(File.separator)) {
                  SelvoRix.dataPath = SelvoRix.dataPath.substring(0, SelvoRix.dataPath.length() - 1);
               }
            }
            catch (Exception ex2) {
               SelvoRix.dataPath = null;
            }
         }
         if (SelvoRix.dataPath != null) {
            OnSetMapPathes(StorageHelper.buildMapStorageInfo(this, SelvoRix.dataPath));
         }
         else {
            final File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (externalStorageDirectory == null) {
               this.showExitDialog(this.getString(selvorix.galrevik.net.R.string.sdcard_error));
               return;
            }
            // Fallback under the external storage root: "/storage/emulated/0" becomes
            // "//storage/emulated/0/", the doubled separator collapses, and the app name is
            // appended to give "/storage/emulated/0/<app name>".
            String absolutePath = externalStorageDirectory.getAbsolutePath();
            if (absolutePath.length() > 1) {
               absolutePath = File.separator + absolutePath + File.separator;
            }
            SelvoRix.dataPath = absolutePath.replaceAll(File.separator + File.separator, File.separator) + this.getResources().getString(selvorix.galrevik.net.R.string.app_name);
         }
         final String string = SelvoRix.dataPath + File.separator + ".silencer";
         if (new File(string).exists()) {
            try {
               final BufferedReader bufferedReader = new BufferedReader(new FileReader(string));
               final String line = bufferedReader.readLine();
               if (line != null) {
                  SelvoRix.silenceMs = Integer.parseInt(line, 10);
               }
               bufferedReader.close();
            }
            catch (Exception ex3) {}
            if (SelvoRix.silenceMs <= 0 || SelvoRix.silenceMs > 5000) {
               SelvoRix.silenceMs = 300;
            }
         }
         final int[] array = new int[2];
         this.readFilepackVersion(array);
         // A version mismatch means resources are restored further down; version 0 also means this
         // data folder has never been set up.
         if (array[0] != SelvoRix.packageVersion) {
            if (array[0] == 0) {
               // first start: take over data left in the old storage folder
               try {
                  final String[] appStorageRoots = StorageHelper.getAppStorageRoots(this);
                  if (appStorageRoots == null || appStorageRoots.length < 1) {
                     this.showExitDialog(this.getString(selvorix.galrevik.net.R.string.sdcard_error));
                     return;
                  }
                  String string2 = appStorageRoots[0];
                  if (string2.length() > 1) {
                     string2 = File.separator + string2 + File.separator;
                  }
                  final String string3 = string2.replaceAll(File.separator + File.separator, File.separator) + this.getResources().getString(selvorix.galrevik.net.R.string.app_name);
                  final File file = new File(string3 + File.separator + "__notinuse__");
                  // Migration runs only when the old folder differs from the current one, exists,
                  // and lacks the __notinuse__ marker written after a complete migration.
                  if (!SelvoRix.dataPath.equals(string3) && new File(string3).exists() && !file.exists()) {
                     String lowerCase = null;
                     String lowerCase3 = SelvoRix.dataPath + File.separator + "CGMaps" + File.separator;
                     final String lowerCase2 = this.getPackageName().toLowerCase(Locale.US);
                     final String s3 = "/android/data/" + lowerCase2;
                     final String s4 = string3 + File.separator + "settings.ini";
                     final String s5 = SelvoRix.dataPath + File.separator + "settings.ini";
                     // settings.ini is copied as UTF-16LE only when the new folder lacks one.
                     // CRC32 is reset to 1, and map folders not already inside this package's
                     // Android/data folder are redirected. For "subset_mapsdir=/mnt/sd/maps/" with
                     // root "/mnt/sd/", the new value is
                     // "/mnt/sd/Android/data/<package>/files/CGMaps"; without a matching root it
                     // is the data folder's CGMaps, and the old folder is kept for moving maps
                     // later.
                     if (new File(s4).exists() && !new File(s5).exists()) {
                        try {
                           final BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(new FileInputStream(s4), "UTF-16LE"));
                           final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(s5, false), "UTF-16LE"));
                           while (true) {
                              final String line2 = bufferedReader2.readLine();
                              if (line2 == null) {
                                 bufferedWriter.flush();
                                 bufferedWriter.close();
                                 bufferedReader2.close();
                                 break;
                              }
                              if (line2.startsWith("CRC32=")) {
                                 bufferedWriter.write("CRC32=1");
                              }
                              else if (line2.startsWith("subset_mapsdir_web=") && !line2.toLowerCase(Locale.US).contains(s3)) {
                                 bufferedWriter.write("subset_mapsdir_web=" + SelvoRix.dataPath + File.separator + "CGMaps" + File.separator);
                              }
                              else if (line2.startsWith("subset_mapsdir=") && !line2.toLowerCase(Locale.US).contains(s3)) {
                                 lowerCase = line2.substring("subset_mapsdir=".length());
                                 if (SelvoRix.mapDirRoots != null) {
                                    int i = SelvoRix.mapDirRoots.length;
                                    while (true) {
                                       final int n = i - 1;
                                       if (i <= 0) {
                                          break;
                                       }
                                       if (lowerCase.startsWith(SelvoRix.mapDirRoots[n])) {
                                          lowerCase3 = SelvoRix.mapDirRoots[n] + "Android/data/" + lowerCase2 + "/files/CGMaps";
                                          break;
                                       }
                                       i = n;
                                    }
                                 }
                                 bufferedWriter.write("subset_mapsdir=" + lowerCase3);
                              }
                              else {
                                 bufferedWriter.write(line2);
                              }
                              bufferedWriter.write("\r\n");
                           }
                        }
                        catch (Exception ex4) {
                           appendLog("cannot transfer settings.ini: " + ex4.getLocalizedMessage(), true);
                        }
                     }
                     else {
                        lowerCase = null;
                     }
                     final String[] list = new File(string3).list();
                     int n2 = 1;
                     if (list != null) {
                        int j = list.length;
                        while (true) {
                           final int n3 = j - 1;
                           if (j <= 0) {
                              break;
                           }
                           // License and profile files are copied, not moved, and only when absent
                           // here. Any failed copy keeps the marker from being written, so
                           // migration is tried again on the next start.
                           if ((list[n3].equalsIgnoreCase("MapsLic.bin") || list[n3].equalsIgnoreCase("filepack.ver") || list[n3].equalsIgnoreCase("PersSettings.dat") || list[n3].equalsIgnoreCase("CGProfile.bkm") || list[n3].equalsIgnoreCase("DictPOI.bxml") || list[n3].equalsIgnoreCase("ral.bin") || list[n3].equalsIgnoreCase("QM.dat") || list[n3].equalsIgnoreCase("roadcomp.dat") || list[n3].toLowerCase(Locale.US).startsWith("license.")) && !new File(String.valueOf(SelvoRix.dataPath) + File.separator + list[n3]).exists() && !this.copyFileTo(String.valueOf(string3) + File.separator + list[n3], String.valueOf(SelvoRix.dataPath) + File.separator, list[n3])) {
                              n2 = 0;
                              appendLog("cannot transfer " + list[n3], true);
                           }
                           j = n3;
                        }
                     }
                     // Routes, jams and tracks move over completely. Map and bookmark files
                     // (.cgnet, .bkm) move from the old map folder and from the old CGMaps folder,
                     // the second move being skipped when both are the same.
                     this.moveFiles(string3 + File.separator + "Routes", SelvoRix.dataPath + File.separator + "Routes", null);
                     this.moveFiles(string3 + File.separator + "jams", SelvoRix.dataPath + File.separator + "jams", null);
                     this.moveFiles(string3 + File.separator + "tracks", SelvoRix.dataPath + File.separator + "tracks", null);
                     final String[] array2 = { ".cgnet", ".bkm" };
                     if (lowerCase != null) {
                        if (!lowerCase.endsWith(File.separator)) {
                           lowerCase += File.separator;
                        }
                        this.moveFiles(lowerCase, lowerCase3, array2);
                     }
                     if (lowerCase == null || !lowerCase.equalsIgnoreCase(string3 + File.separator + "CGMaps" + File.separator)) {
                        this.moveFiles(string3 + File.separator + "CGMaps", SelvoRix.dataPath + File.separator + "CGMaps" + File.separator, array2);
                     }
                     if (n2 != 0) {
                        try {
                           file.createNewFile();
                        }
                        catch (Exception ex5) {
                           appendLog("cannot create __notinuse__: " + ex5.getLocalizedMessage(), true);
                        }
                     }
                  }
               }
               catch (Exception ex6) {
                  appendLog("transfer failure: " + ex6.getLocalizedMessage(), true);
               }
            }
            Toast.makeText(this, "Restoring resources. Wait please...", Toast.LENGTH_LONG).show();
         }
         // A null deviceId ends start-up. While the phone permission request is pending nothing is
         // shown; otherwise the exit dialog shows either the Wi-Fi request or the identifier
         // error, depending on DeviceFlags.
         boolean resolveDeviceId = this.resolveDeviceId((TelephonyManager)this.getSystemService("phone"), array);
         if (SelvoRix.deviceId == null) {
            if (!hasPermissionFlag(2)) {
               final String s7 = this.getString(selvorix.galrevik.net.R.string.deviceid_error);
               this.showExitDialog(DeviceFlags.isLegacyStorage() && !DeviceFlags.isBeforeAndroid10() ? (DeviceFlags.isRussianLocale() ? "\u041f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u044c MAC-\u0430\u0434\u0440\u0435\u0441.\n\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0445\u043e\u0442\u044f \u0431\u044b \u043e\u0434\u0438\u043d \u0440\u0430\u0437 \u0432\u043a\u043b\u044e\u0447\u0438\u0442\u044c Wi-Fi!\n\nMAC-address is not found. Switch on Wi-Fi please!" : "MAC-address is not found. Switch on Wi-Fi please!") : s7);
            }
            return;
         }
         String lowerCase6 = null;
         try {
            // The license file name is the value GetLicFileExt returns for deviceId, as eight hex
            // digits. Its key is the second line with dashes removed, accepted only after a fixed
            // first line and when a third line follows. It must equal the LicenceKey in
            // settings.ini, ignoring case and dashes. Any mismatch asks the engine to update the
            // device identifier, and a non-empty settings key sets licenseState to 1 for keys
            // starting "tmpa", else 2.
            final String licensePath = String.valueOf(SelvoRix.dataPath) + String.format(Locale.US, "/license.%08X", Integer.valueOf(GetLicFileExt(SelvoRix.deviceId)));
            final BufferedReader bufferedReader3 = new BufferedReader(new FileReader(licensePath));
            final String line3 = bufferedReader3.readLine();
            if (line3 != null && line3.compareTo("MIT City Guide") == 0) {
               final String line4 = bufferedReader3.readLine();
               if (line4 != null) {
                  lowerCase6 = line4.replaceAll("-", "");
                  if (bufferedReader3.readLine() == null) {
                     lowerCase6 = null;
                  }
               }
            }
            bufferedReader3.close();
         }
         catch (Exception ex7) {}
         String s8 = null;
         try {
            final BufferedReader bufferedReader4 = new BufferedReader(new InputStreamReader(new FileInputStream(String.valueOf(SelvoRix.dataPath) + "/settings.ini"), "UTF-16LE"));
            s8 = "";
            while (true) {
               final String line5 = bufferedReader4.readLine();
               if (line5 != null) {
                  if (!line5.startsWith("LicenceKey=")) {
                     continue;
                  }
                  s8 = line5.substring(11).replaceAll("-", "");
               }
               bufferedReader4.close();
               break;
            }
         }
         catch (Exception ex9) {}
         if (lowerCase6 == null || s8 == null || lowerCase6.compareToIgnoreCase(s8) != 0) {
            OnReapplicate("~upddeviceid", (int)(System.currentTimeMillis() / 1000L), 1);
            if (s8 != null && s8.length() > 0) {
               SelvoRix.licenseState = (s8.toLowerCase(Locale.US).startsWith("tmpa") ? 1 : 2);
            }
         }
         final DisplayMetrics displayMetrics = new DisplayMetrics();
         this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         // Average of the two axes. Values outside 60..1024 fall back to densityDpi, or to 160
         // when that is out of range too; 160 dots per inch becomes about 6.3 per millimetre.
         SelvoRix.dpi = (displayMetrics.xdpi + displayMetrics.ydpi) * 0.5f;
         if (SelvoRix.dpi < 60.0f || SelvoRix.dpi > 1024.0f) {
            SelvoRix.dpi = (displayMetrics.densityDpi >= 60 && displayMetrics.densityDpi <= 1024) ? displayMetrics.densityDpi : 160;
         }
         // dots per millimetre
         SelvoRix.dpi /= 25.4f;
         OnSetSystemLanguage(locale.getLanguage());
         // A failed restore ends start-up, while a successful one forces filepack.ver to be
         // written so the restore isn't repeated.
         if (array[0] != SelvoRix.packageVersion) {
            if (!this.restoreResources()) {
               this.showExitDialog(this.getString(selvorix.galrevik.net.R.string.sdcard_error));
               return;
            }
            resolveDeviceId = true;
         }
         if (resolveDeviceId) {
            this.writeFilepackVersion(array[1]);
         }
         this.createPaintLoop();
         SelvoRix.audioContext = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? new AudioFocusHandler(this) : null);
         if (SelvoRix.audioContext == null) {
            SelvoRix.fallbackState = 0;
         }
         this.checkSpeechSupport();
         this.handleIntent(this.getIntent());
         // Billing logging needs log/billing.txt to exist already; a first line starting with '*'
         // clears billingLogEnabled.
         if (DeviceFlags.isAlwaysOn()) {
            try {
               final String s9 = SelvoRix.dataPath + File.separator + "log" + File.separator;
               final BufferedReader bufferedReader5 = new BufferedReader(new FileReader(s9 + "billing.txt"));
               final String line6 = bufferedReader5.readLine();
               bufferedReader5.close();
               SelvoRix.billingLogEnabled = (line6 == null || line6.charAt(0) != '*');
               SelvoRix.billingLogPath = s9 + "billing.txt";
               logBilling("========== CG started ==========");
            }
            catch (Exception ex8) {
               SelvoRix.billingLogPath = null;
               SelvoRix.billingLogEnabled = false;
            }
         }
         // each log is only written when its file already exists
         try {
            final String s10 = SelvoRix.dataPath + File.separator + "log" + File.separator;
            new BufferedReader(new FileReader(s10 + "sound.txt")).close();
            SelvoRix.soundLogPath = s10 + "sound.txt";
            final File file2 = new File(SelvoRix.soundLogPath);
            // A log over 51200 bytes is deleted and recreated empty. This keeps it small while
            // leaving the file in place, so the next start enables it again.
            if (file2.length() > 51200L) {
               file2.delete();
               new FileWriter(SelvoRix.soundLogPath, true).close();
            }
            logSound("========== CG started ==========");
         }
         catch (Exception ex10) {
            SelvoRix.soundLogPath = null;
         }
         try {
            final String s11 = SelvoRix.dataPath + File.separator + "log" + File.separator;
            new BufferedReader(new FileReader(s11 + "extcmd.txt")).close();
            SelvoRix.extCmdLogPath = s11 + "extcmd.txt";
            final File file3 = new File(SelvoRix.extCmdLogPath);
            if (file3.length() > 51200L) {
               file3.delete();
               new FileWriter(SelvoRix.extCmdLogPath, true).close();
            }
            logExtCmd("========== CG started ==========");
         }
         catch (Exception ex11) {
            SelvoRix.extCmdLogPath = null;
         }
         this.showRunningNotification();
         try {
            final String string4 = SelvoRix.dataPath + File.separator + "log" + File.separator + "gps.txt";
            final File file4 = new File(string4);
            // Over 51200 bytes the GPS log is deleted, and FileWriter then recreates it.
            if (file4.exists()) {
               if (file4.length() > 51200L) {
                  file4.delete();
               }
               SelvoRix.gpsLog = new FileWriter(string4, true);
            }
         }
         catch (Exception ex12) {
            SelvoRix.gpsLog = null;
         }
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SelvoRix.useForegroundService = true;
         }
         // The one-time start-up is complete.
         SelvoRix.initialized = false;
      }
      SelvoRix.windowReady = true;
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      if (SelvoRix.fullscreen) {
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      // Zeroed so that the surface's first size report counts as a change.
      SelvoRix.viewHeight = 0;
      SelvoRix.viewWidth = 0;
      SelvoRix.surfaceView = new GuideSurfaceView(this, this);
      this.setContentView(SelvoRix.surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      SelvoRix.surfaceView.setKeepScreenOn(true);
      // Redraws the last frame into a fresh bitmap, so a re-created activity doesn't start blank.
      if (SelvoRix.pixelBuffer != null && SelvoRix.bitmapWidth > 0 && SelvoRix.bitmapHeight > 0) {
         SelvoRix.frameBitmap = Bitmap.createBitmap(SelvoRix.bitmapWidth, SelvoRix.bitmapHeight, Bitmap.Config.RGB_565);
         SelvoRix.frameBitmap.setPixels(SelvoRix.pixelBuffer, 0, SelvoRix.bitmapWidth, 0, 0, SelvoRix.bitmapWidth, SelvoRix.bitmapHeight);
      }
      // A .nocompass file in the data folder disables the compass listener.
      if (!new File(SelvoRix.dataPath + File.separator + ".nocompass").exists()) {
         this.compassListener = new CompassListener(this);
      }
      if (SelvoRix.batteryReceiver == null) {
         SelvoRix.batteryReceiver = new BatteryReceiver(this);
         this.registerReceiver(SelvoRix.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      }
      // If the service can't be started, the activity falls back to its own notification.
      if (SelvoRix.useForegroundService) {
         final Application application = this.getApplication();
         final Intent intent = new Intent(application, GPSService.class);
         if (application.startService(intent) == null) {
            SelvoRix.useForegroundService = false;
         }
         else {
            application.bindService(intent, this.gpsConnection, Context.BIND_AUTO_CREATE);
         }
      }
      // Sent on every creation, after the view is in place.
      OnNativeSystemMessage(4433, 2, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
      Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
   }
   
   /**
    * Always releases audio focus, billing, the battery receiver and the service binding. Only when
    * leaving through the exit path (activityState 0) and finishing does it close logs and players,
    * stop recording and end the process, so the next launch starts with fresh static state.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      abandonAudioFocus();
      if (DeviceFlags.isFeatureEnabled() && SelvoRix.purchaseManager != null) {
         SelvoRix.purchaseManager.disconnect();
         SelvoRix.purchaseManager = null;
      }
      if (SelvoRix.batteryReceiver != null) {
         try {
            this.unregisterReceiver(SelvoRix.batteryReceiver);
         }
         catch (Exception ex) {}
         SelvoRix.batteryReceiver = null;
      }
      if (SelvoRix.useForegroundService) {
         try {
            this.getApplication().unbindService(this.gpsConnection);
         }
         catch (Exception ex) {}
      }
      if (SelvoRix.activityState == 0 && this.isFinishing()) {
         if (SelvoRix.gpsLog != null) {
            try {
               SelvoRix.gpsLog.close();
            }
            catch (Exception ex2) {}
         }
         if (SelvoRix.mediaPlayer != null) {
            SelvoRix.mediaPlayer.release();
            SelvoRix.mediaPlayer = null;
         }
         if (SelvoRix.radioPlayer != null) {
            SelvoRix.radioPlayer.release();
            SelvoRix.radioPlayer = null;
         }
         stopSounder();
         SelvoRix.initialized = true;
         System.exit(0);
      }
   }
   
   /**
    * Volume keys step the music stream and are consumed. Back, D-pad, menu and search are sent to
    * the engine as message 272 (back as 27), with a 60 ms vibration on the first press, and are
    * consumed. Other printable keys send their character as 272 but return false, so the system
    * also handles them.
    */
   @Override
   public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
      boolean b;
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
         this.adjustStreamVolume(1);
         b = true;
      }
      else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
         this.adjustStreamVolume(-1);
         b = true;
      }
      else {
         switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
               OnNativeSystemMessage(272, 27, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
               if (keyEvent.getRepeatCount() == 0) {
                  this.vibrate(60);
               }
               b = true;
               break;
            }
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH: {
               OnNativeSystemMessage(272, keyCode, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
               if (keyEvent.getRepeatCount() == 0) {
                  this.vibrate(60);
               }
               b = true;
               break;
            }
            default: {
               final KeyCharacterMap load = KeyCharacterMap.load(keyEvent.getDeviceId());
               int get;
               if (load.isPrintingKey(keyCode)) {
                  get = load.get(keyCode, keyEvent.getMetaState());
               }
               else {
                  get = 0;
               }
               if (get != 0) {
                  OnNativeSystemMessage(272, get, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
               }
               b = false;
               break;
            }
         }
      }
      return b;
   }
   
   /**
    * Every key except the volume keys sends 273 with its key code. The keys consumed in onKeyDown
    * are consumed here too.
    */
   @Override
   public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
      boolean b;
      if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
         OnNativeSystemMessage(273, keyCode, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
         switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH: {
               b = true;
               break;
            }
            default: {
               b = false;
               break;
            }
         }
      }
      else {
         b = true;
      }
      return b;
   }
   
   /**
    * Sends the same message 1425 that onStop sends.
    */
   @Override
   public void onLowMemory() {
      super.onLowMemory();
      OnNativeSystemMessage(1425, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
   }
   
   /**
    * A GalleryResult extra is sent straight to the engine as a media file; other intents go
    * through handleIntent.
    */
   @Override
   protected void onNewIntent(final Intent intent) {
      super.onNewIntent(intent);
      final String stringExtra = intent.getStringExtra("GalleryResult");
      if (stringExtra != null) {
         final String s = "cgcmd mediafile " + stringExtra;
         logExtCmd(s);
         OnExtCommand(s);
      }
      else {
         this.handleIntent(intent);
      }
   }
   
   /**
    * Tells the engine with message 1427 and 1000, which onResume answers with 1427 and 30. An open
    * search dialog is closed and marked for reopening.
    */
   @Override
   protected void onPause() {
      super.onPause();
      OnNativeSystemMessage(1427, 1000, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
      if (this.searchDialog != null) {
         this.searchDialog.dismiss();
         SelvoRix.reopenDialog = true;
      }
   }
   
   /**
    * Answers the requests made elsewhere: 1 location, 2 phone state, 4 microphone, 8 camera, 16
    * network state, 32 storage, and 64 only shows a restart hint. Codes 2 and 32 restart the
    * activity on a grant, so onCreate runs its start-up again, and show the exit dialog on a
    * refusal.
    */
   @Override
   public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
      switch (requestCode) {
         case 1: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.setGpsActive(true);
               break;
            }
            this.setGpsActive(false);
            SelvoRix.gpsEnabledSince = 0L;
            Toast.makeText(this, DeviceFlags.isRussianLocale() ? "GPS \u0437\u0430\u043f\u0440\u0435\u0449\u0435\u043d \u043a \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044e\n\nGPS is not permitted" : "GPS is not permitted", Toast.LENGTH_LONG).show();
            break;
         }
         case 2: {
            clearPermissionFlag(2);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               try {
                  final Intent intent = this.getIntent();
                  this.finish();
                  this.startActivity(intent);
               }
               catch (Exception ex) {
                  Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
               }
               break;
            }
            this.showExitDialog(DeviceFlags.isRussianLocale() ? "\u0414\u043b\u044f \u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u0438 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u043d\u0430 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0443!\n\nPhone state permission required!" : "Phone state permission required!");
            break;
         }
         case 4: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               Toast.makeText(this, DeviceFlags.isRussianLocale() ? "\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043e, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443\n\nPermission accepted, try again please" : "Permission accepted, try again please", Toast.LENGTH_LONG).show();
               break;
            }
            Toast.makeText(this, DeviceFlags.isRussianLocale() ? "\u041c\u0438\u043a\u0440\u043e\u0444\u043e\u043d \u0437\u0430\u043f\u0440\u0435\u0449\u0435\u043d \u043a \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044e\n\nMicrophone is not permitted" : "Microphone is not permitted", Toast.LENGTH_LONG).show();
            break;
         }
         case 8: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               Toast.makeText(this, DeviceFlags.isRussianLocale() ? "\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043e, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443\n\nPermission accepted, try again please" : "Permission accepted, try again please", Toast.LENGTH_LONG).show();
               break;
            }
            Toast.makeText(this, DeviceFlags.isRussianLocale() ? "\u041a\u0430\u043c\u0435\u0440\u0430 \u0437\u0430\u043f\u0440\u0435\u0449\u0435\u043d\u0430 \u043a \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044e\n\nCamera is not permitted" : "Camera is not permitted", Toast.LENGTH_LONG).show();
            break;
         }
         case 16: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.updateNetworkState();
            }
            else {
               OnSetNetworkState(Api28Helper.getNetworkType((ConnectivityManager)null));
            }
            clearPermissionFlag(16);
            break;
         }
         case 32: {
            clearPermissionFlag(32);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               try {
                  final Intent intent2 = this.getIntent();
                  this.finish();
                  this.startActivity(intent2);
               }
               catch (Exception ex2) {
                  Toast.makeText(this, ex2.getLocalizedMessage(), Toast.LENGTH_LONG).show();
               }
               break;
            }
            this.showExitDialog(DeviceFlags.isRussianLocale() ? "\u0414\u043b\u044f \u0440\u0430\u0431\u043e\u0442\u044b \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u0437\u0430\u043f\u0438\u0441\u044c \u043d\u0430 \u0432\u043d\u0435\u0448\u043d\u0435\u0435 \u0445\u0440\u0430\u043d\u0438\u043b\u0438\u0449\u0435!\n\nExternal storage permission required!" : "External storage permission required!");
            break;
         }
         case 64: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               Toast.makeText(this, DeviceFlags.isRussianLocale() ? "\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043e, \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b\n\nPermission accepted, restart program please" : "Permission accepted, restart program please", Toast.LENGTH_LONG).show();
            }
            break;
         }
         default:
            break;
      }
   }
   
   @Override
   protected void onRestart() {
      super.onRestart();
   }
   
   /**
    * Skipped until start-up has completed and the library has loaded. Restores the GPS state
    * stored in gpsEnabledSince, creates the init thread and handlers before the surface reports
    * its size, and recomputes the track buffer size.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (!SelvoRix.initialized && SelvoRix.initError == null) {
         this.setGpsActive(SelvoRix.gpsEnabledSince != 0L);
         this.createInitThread();
         this.ensureLocationHandler();
         this.ensureCommandHandler();
         OnNativeSystemMessage(1427, 30, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
         if (!SelvoRix.nativeWindowAlive) {
            OnNativeSystemMessage(832, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
         }
         this.updateNetworkState();
         SelvoRix.trackBufferSize = AudioTrack.getMinBufferSize(22050, SystemHelper.getOutputChannelConfig(), AudioFormat.ENCODING_PCM_16BIT);
         if (SelvoRix.reopenDialog) {
            SelvoRix.reopenDialog = false;
            this.showKeyboard(1, null, -1);
         }
      }
   }
   
   /**
    * A first start (-1) posts the paint loop, while a restart (-2) only marks it as running again,
    * since the loop was posted before. A pending license message is shown once.
    */
   @Override
   protected void onStart() {
      super.onStart();
      if (SelvoRix.paintHandler != null) {
         switch (SelvoRix.activityState) {
            case -2: {
               SelvoRix.activityState = 10;
               break;
            }
            case -1: {
               SelvoRix.activityState = 10;
               SelvoRix.paintHandler.post(SelvoRix.paintLoopTask);
               break;
            }
            default:
               break;
         }
      }
      if (SelvoRix.compassInterval > 0) {
         this.resumeCompass();
      }
      if (SelvoRix.licenseState != 0) {
         String s;
         if (DeviceFlags.isRussianLocale()) {
            s = "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435! \u0411\u0443\u0434\u0435\u0442 \u043f\u0435\u0440\u0435\u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d\u0430 \u043b\u0438\u0446\u0435\u043d\u0437\u0438\u044f \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b";
         }
         else {
            s = "Program license will be reactivated!";
         }
         if (SelvoRix.licenseState == 2) {
            s = String.valueOf(s) + "\r\n\r\n" + (DeviceFlags.isRussianLocale() ? "\u041f\u043e\u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c \u043d\u043e\u043c\u0435\u0440 \u043b\u0438\u0446\u0435\u043d\u0437\u0438\u0438" : "License Number confirmation required");
         }
         SelvoRix.licenseState = 0;
         this.showMessage(s);
      }
      if (SelvoRix.initError == null) {
      }
   }
   
   /**
    * The compass pauses and the engine releases painting on every stop. When activityState is 0,
    * the command loop is released too, the battery receiver and notification go, initialized is
    * set so the next creation starts over, and the activity finishes.
    */
   @Override
   protected void onStop() {
      super.onStop();
      this.pauseCompass();
      if (SelvoRix.activityState != 0) {
         SelvoRix.activityState = ((SelvoRix.activityState == 10) ? -2 : -1);
      }
      ReleaseNativePaint();
      if (SelvoRix.activityState == 0) {
         ReleaseCommand();
      }
      OnNativeSystemMessage(1425, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0.0);
      if (SelvoRix.activityState == 0) {
         if (SelvoRix.batteryReceiver != null) {
            try {
               this.unregisterReceiver(SelvoRix.batteryReceiver);
            }
            catch (Exception ex) {}
            SelvoRix.batteryReceiver = null;
         }
         this.cancelNotification();
         SelvoRix.initialized = true;
         this.finish();
      }
      else {
         System.gc();
      }
   }

}
