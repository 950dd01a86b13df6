/*
 * Finds the storage volumes the app can use for maps and reports their total and free space; it
 * also lists the app's storage roots and registers compass sensors. buildMapStorageInfo merges two
 * sources of volume roots into one set: the platform's per-volume external files directories from
 * KitKat on, and the output of the mount command. Each source creates the CGMaps folder on a
 * volume and keeps the volume only if that folder exists or could be made. The roots found are
 * also stored in SelvoRix.mapDirRoots.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;

@TargetApi(19)
class StorageHelper
{
    /**
     * Builds "|dir:totalMB:freeMB" entries, the own directory first and then each volume found. It
     * also fills SelvoRix.mapDirRoots with those volume roots plus a separator. MB here is
     * bytes/1000000, so 64000000000 bytes gives 64000.
     */
    static String buildMapStorageInfo(Context context,String ownDir)
    {
        File ownMaps = new File(ownDir + File.separator + "CGMaps" + File.separator);
        if ( ! ownMaps.exists()) ownMaps.mkdirs();
        String result = "|"+ownDir+File.separator+"CGMaps:"+StorageSpace.getTotalBytes(ownDir)/1000000+":"+StorageSpace.getFreeBytes(ownDir)/1000000;

        // A set drops roots found by both sources; its iteration order is unspecified, so volumes
        // after the own directory can appear in any order.
        HashSet volumes = new HashSet();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            collectExternalDirs(context, ownDir, ownMaps, volumes);
        }
        // Runs on every level, after the directory scan, and adds only roots not already in the
        // set, compared ignoring case.
        collectMountedVolumes(context, ownDir, ownMaps, volumes);

        if ( ! volumes.isEmpty()) {
            String path = "/Android/data/"+context.getPackageName()+"/files/CGMaps";
            int counter = 0;
            // mapDirRoots is replaced only when at least one volume was found.
            SelvoRix.mapDirRoots = new String[volumes.size()];
            for (Object obj: volumes) {
                String dir = (String)obj;
                dir += path;
                result += "|"+dir+":"+StorageSpace.getTotalBytes(dir)/1000000+":"+StorageSpace.getFreeBytes(dir)/1000000;
                // The i-th root here belongs to the i-th volume entry appended to result, since
                // both come from the same iteration.
                SelvoRix.mapDirRoots[counter++] = (String)obj + File.separator;
            }
        }
        return result;
    }

    /**
     * Turns each external files directory except ownDir into a volume root:
     * "/storage/ABCD/Android/data/<package>/files" becomes ".../files/CGMaps" and then
     * "/storage/ABCD" once the suffix is cut off. Returns false after logging if anything throws;
     * roots added before that stay in the set.
     */
    static boolean collectExternalDirs(Context context, String ownDir, File ownMaps, HashSet volumes)
    {
        String suffix = "/Android/data/"+context.getPackageName()+"/files/CGMaps";
        // Lower-cased once so the suffix test ignores case; suffixLen is the suffix length, so the
        // cut below removes exactly the matched part.
        String sl = suffix.toLowerCase(Locale.US);
        int suffixLen = sl.length();

        File[] externals = context.getExternalFilesDirs(null);
        try {
            for (int i = 0; i < externals.length; ++i) {
                File externRoot = externals[i];
                if (externRoot == null) continue;
                String p = externRoot.getAbsolutePath();
                // Without a trailing separator, the ownDir comparison and the suffix test line up
                // with the path built next.
                if (p.endsWith(File.separator)) p = p.substring(0,p.length()-1);
                if (p.equals(ownDir)) continue;
                String dir = p+File.separator+"CGMaps";
                // Directories outside the standard per-app layout are skipped, since the cut below
                // assumes the suffix is present.
                if ( ! dir.toLowerCase(Locale.US).endsWith(sl)) continue;
                File f = new File(dir+File.separator);
                if (f.exists() || f.mkdirs()) {
                    // keep only the volume root in front of the app's own maps path
                    volumes.add(dir.substring(0,dir.length()-suffixLen));
                }
            }
        }
        catch (Exception ex) { SelvoRix.appendLog(ex.getLocalizedMessage(),true); return false; }
        return true;
    }

    /**
     * Registers the magnetic field and accelerometer sensors with one listener and returns true
     * only if both succeed; if the second fails, every registration of the listener is removed and
     * false is returned. Below Gingerbread the requested period is replaced by
     * SENSOR_DELAY_NORMAL.
     */
    static boolean registerSensors(SensorManager sensors,SensorEventListener context,int sensorReportingPeriod)
    {
        int rate;
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)) {
            rate = SensorManager.SENSOR_DELAY_NORMAL;
        }
        else {
            rate = sensorReportingPeriod;
        }
        boolean ok = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (sensors.registerListener(context, sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), rate)) {
                if (sensors.registerListener(context, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), rate)) return true;
                sensors.unregisterListener(context);
            }
            ok = false;
        }
        else {
            // From KitKat on the same value is also passed as the maximum report latency, which
            // lets the platform batch events.
            if (sensors.registerListener(context, sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), rate, rate)) {
                if (sensors.registerListener(context, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), rate, rate)) return true;
                sensors.unregisterListener(context);
            }
            ok = false;
        }
        return ok;
    }

    /**
     * Returns the roots of the volumes holding the app's files directory, without the leading
     * slash: "/storage/emulated/0/Android/data/<package>/files" gives "storage/emulated/0". From
     * KitKat on it returns null when no directory matches.
     */
    static String[] getAppStorageRoots(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] volumes = null;
            int counter = 0;
            File[] externalStorageDirs = context.getExternalFilesDirs(null);
            String osLocalFiles = "/Android/data/"+context.getPackageName()+"/files";
            for (File dir: externalStorageDirs) {
                // A volume that is not mounted has a null entry. indexOf > 0 requires a root in
                // front of the app path.
                if (dir != null && dir.getAbsolutePath().indexOf(osLocalFiles) > 0) ++counter;
            }
            // The first pass counts the matches so the array is sized exactly.
            if (counter != 0) {
                volumes = new String[counter];
                counter = 0;
                for (File dir: externalStorageDirs) {
                    if (dir == null) continue;
                    String path = dir.getAbsolutePath();
                    int idx = path.indexOf(osLocalFiles);
                    if (idx > 0) volumes[counter++] = path.substring(1,idx);
                }
            }
            return volumes;
        }
        else {
            // Below KitKat only the primary external storage is listed.
            return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath().substring(1)};
        }
    }

    /**
     * Parses the mount command's output for writable vold volumes with a FAT, NTFS, exFAT or ext
     * file system, skipping asec lines. Every absolute path on such a line that does not contain
     * "vold" is taken as a mount point, which drops the device path. A mount point is added if it
     * is new ignoring case, does not hold ownDir's maps folder, and its maps folder exists or can
     * be created. Returns false after logging on any exception.
     */
    static boolean collectMountedVolumes(Context context, String ownDir, File ownMaps, HashSet volumes)
    {
        String suffix = "/Android/data/"+context.getPackageName()+"/files/CGMaps";
        String ownRoot = ownDir + File.separator + "CGMaps";
        String ownRootLower = ownRoot.toLowerCase(Locale.US);
        try {
            Process proc = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // The output is read before waiting for the exit, so a listing larger than the pipe
            // cannot block the process.
            String output = "";
            InputStream in = proc.getInputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) output += new String(buffer, 0, count);
            in.close();
            proc.waitFor();
            String[] lines = output.split("\n");
            // writable vold-managed volumes are candidates for map storage
            for (String line: lines) {
                if (line.toLowerCase(Locale.US).contains("asec")) continue;
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    String[] words = line.split(" ");
                    for (String word: words) {
                        boolean is_new = true;
                        if (word.startsWith(File.separator) && ! word.toLowerCase(Locale.US).contains("vold")) {
                            for (Object vol: volumes) {
                                is_new = word.compareToIgnoreCase((String)vol) != 0;
                                if ( ! is_new) break;
                            }
                            // Skips the volume whose maps path is part of ownDir/CGMaps.
                            if (is_new && ! ownRootLower.contains((word+suffix).toLowerCase(Locale.US))) {
                                File volRoot = new File(word+suffix+File.separator);
                                if (volRoot.exists() || volRoot.mkdirs()) {
                                    volumes.add(word);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) { SelvoRix.appendLog(ex.getLocalizedMessage(),true); return false; }
        return true;
    }
}
