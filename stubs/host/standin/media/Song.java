/*
 * Stand-in for a song file on the phone: instead of stored audio it is a generated signal (two
 * tones and a little noise, scaled by its loudness) that the stand-in player and visualizer play,
 * with the details MediaStore keeps about it.
 */
package standin.media;

import android.net.Uri;
import android.provider.MediaStore;

public class Song {
    /** The sample rate the song is made at, as a CD-quality file would be. */
    public static final int SAMPLE_RATE = 44100;

    public final long id;
    public final String title;
    public final String artist;
    public final String album;
    public final long albumId;
    public final int durationMs;
    /** 0 (silence) .. 1 (full scale). */
    public final float loudness;

    Song(long id, String title, String artist, String album, int durationMs, float loudness) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = 100 + id;
        this.durationMs = durationMs;
        this.loudness = loudness;
    }

    public Uri uri() {
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /** "Artist-Title.mp3", as such files are often named. */
    public String displayName() {
        return artist + "-" + title + ".mp3";
    }

    /** The size of the file: 16-bit stereo at the sample rate. */
    public long size() {
        return (long) durationMs * SAMPLE_RATE / 1000 * 4;
    }

    /** The signal at sample index i, -1..1. */
    public double sample(long i) {
        double t = (double) i / SAMPLE_RATE;
        double low = Math.sin(2 * Math.PI * (110 * (1 + id % 4)) * t);
        double high = Math.sin(2 * Math.PI * (1000 + 250 * id) * t);
        long h = (i + 1) * 0x9E3779B97F4A7C15L ^ id * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        double noise = (h & 0xFFFF) / 32767.5 - 1;
        return loudness * (0.45 * low + 0.3 * high + 0.25 * noise);
    }
}
