/*
 * Builds test audio and captures playback. write wraps PCM bytes in a 44-byte mono WAV header, and
 * pcm makes a recognisable byte pattern. capture hooks Robolectric's AudioTrack shadow so that
 * every write the app makes is appended to that track's buffer. count, bytes and format then read
 * the tracks back in the order they first got data, all under the tracks monitor, which also
 * guards formats.
 */
package net.galrevik.selvorix;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowAudioTrack;

/** Makes small .wav files, and catches what the app writes to its audio tracks. */
class Wav {
    static File write(File file, int rate, int bits, byte[] pcm) throws IOException {
        // The header is little-endian PCM: format 1, one channel, byte rate rate*bits/8 and block
        // align bits/8, which for 22050 Hz 16-bit gives 44100 and 2. The RIFF size, 36 + length,
        // counts everything after its own field.
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
            .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * bits / 8).putShort((short) (bits / 8))
            .putShort((short) bits).put("data".getBytes()).putInt(pcm.length).put(pcm);
        Files.write(file.toPath(), b.array());
        return file;
    }

    static byte[] pcm(int length, int seed) {
        byte[] p = new byte[length];
        // seed + i % 100 repeats every 100 bytes, so seeds 1, 3 and 7 give distinct data that can
        // be checked. The largest value used here, 106, still fits a signed byte.
        for (int i = 0; i < length; ++i) p[i] = (byte) (seed + i % 100);
        return p;
    }

    /**
     * Keyed by track in first-write order, so index i means the i-th track to receive data;
     * formats keeps the latest format seen for each track.
     */
    private static final Map<AudioTrack, ByteArrayOutputStream> tracks = new LinkedHashMap<>();
    private static final Map<AudioTrack, AudioFormat> formats = new LinkedHashMap<>();

    static void capture() {
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            synchronized (tracks) {
                tracks.computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(bytes, 0, bytes.length);
                formats.put(track, format);
            }
        });
    }

    static int count() {
        synchronized (tracks) {
            return tracks.size();
        }
    }

    /** The bytes written to the i-th track. */
    static byte[] bytes(int i) {
        synchronized (tracks) {
            // Returning an empty array while track i does not exist yet lets a polling loop call
            // this early.
            return i < tracks.size() ? new ArrayList<>(tracks.values()).get(i).toByteArray() : new byte[0];
        }
    }

    static AudioFormat format(int i) {
        synchronized (tracks) {
            // Unlike bytes, there is no range check here: the call throws
            // IndexOutOfBoundsException until track i has data.
            return new ArrayList<>(formats.values()).get(i);
        }
    }
}
