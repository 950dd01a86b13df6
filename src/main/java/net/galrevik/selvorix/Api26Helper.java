/*
 * Adapts audio, vibration and device ID calls to the platform level, using attribute- and
 * effect-based APIs from Android O on and the stream-type-based calls below it. toAudioAttributes
 * is the shared translation that createAudioTrack and setStreamType use on O and later, and
 * getImeiOrDeviceId falls back to DeviceIdHelper when the newer identifier calls throw.
 */
package net.galrevik.selvorix;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

@TargetApi(26)
class Api26Helper
{
    /**
     * Maps a legacy stream constant to an audio usage; any other stream, such as a voice call
     * stream, keeps USAGE_UNKNOWN. The content type is speech for every stream.
     */
    static AudioAttributes toAudioAttributes(int streamType)
    {
        int usage = AudioAttributes.USAGE_UNKNOWN;
        switch (streamType) {
            case AudioManager.STREAM_RING: usage = AudioAttributes.USAGE_NOTIFICATION_RINGTONE; break; // 2
            case AudioManager.STREAM_MUSIC: usage = AudioAttributes.USAGE_MEDIA; break; // 3
            case AudioManager.STREAM_ALARM: usage = AudioAttributes.USAGE_ALARM; break; // 4
            case AudioManager.STREAM_NOTIFICATION: usage = AudioAttributes.USAGE_NOTIFICATION; break; // 5
        }
        return new AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
    }

    static AudioTrack createAudioTrack(int streamType,int sampleRate,int channels,int encoding,int fileSize,int mode)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return new AudioTrack(streamType,sampleRate,channels,encoding,fileSize,AudioTrack.MODE_STREAM);
        // The fileSize argument becomes the track's buffer size in bytes, and channels is passed
        // as a channel mask, so callers must give an output mask rather than a channel count.
        return new AudioTrack.Builder().setAudioAttributes(toAudioAttributes(streamType)).setAudioFormat(new AudioFormat.Builder().setEncoding(encoding).setSampleRate(sampleRate).setChannelMask(channels).build()).setBufferSizeInBytes(fileSize).build();
    }

    static String getImeiOrDeviceId(TelephonyManager tel)
    {
        String id = null;
        if (tel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // Only slot 0 is queried; if it has no IMEI the MEID is tried.
                    id = tel.getImei(0);
                    if (id == null) id = tel.getMeid(0);
                    // This returns even when both lookups gave null, so the DeviceIdHelper
                    // fallback runs only when one of them throws, or below O.
                    return id;
                }
                catch (SecurityException ex) {
                }
                catch (Exception ex) { }
            }
            id = DeviceIdHelper.getDeviceId(tel);
        }
        return id;
    }

    static void setStreamType(MediaPlayer media,int streamType)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) media.setAudioStreamType(streamType);
        else media.setAudioAttributes(toAudioAttributes(streamType));
    }

    static void vibrate(Vibrator v,long duration)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) v.vibrate(duration);
        else v.vibrate(VibrationEffect.createOneShot(duration, -1));
    }
}
