/*
 * Stand-in for the phone around the app, media side: its MediaStore (StandInMediaStore) holds the
 * songs a test puts on the phone, its media player (Robolectric's ShadowMediaPlayer) knows how long
 * each song and each of the app's own sounds (res/raw) lasts, its microphone is StandInMicrophone, and the user has allowed the storage and
 * microphone permissions. The visualizer (StandInVisualizer) reads the songs here by audio session.
 */
package standin.media;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaHost {
    private static final List<Song> songs = new ArrayList<>();
    private static final List<WeakReference<MediaPlayer>> players = new ArrayList<>();

    /** A phone with no songs yet, a silent microphone and the media permissions allowed. */
    public static void install() {
        songs.clear();
        players.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (Song song : songs) {
                if (source.equals(DataSource.toDataSource(song.uri().toString()))) {
                    return new ShadowMediaPlayer.MediaInfo(song.durationMs, 0);
                }
            }
            return appSound(app, source);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(new WeakReference<>(player)));
        StandInMicrophone.hear(0);
        ShadowAudioRecord.setSourceProvider(StandInMicrophone::new);
    }

    /** One of the app's raw sounds (MediaPlayer.create(context, R.raw.x)), as long as its file. */
    private static ShadowMediaPlayer.MediaInfo appSound(Application app, DataSource source) {
        try {
            for (Field raw : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
                int id = raw.getInt(null);
                if (!source.equals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id))) continue;
                try (InputStream in = new BufferedInputStream(app.getResources().openRawResource(id))) {
                    AudioFileFormat file = AudioSystem.getAudioFileFormat(in);
                    return new ShadowMediaPlayer.MediaInfo((int) (file.getFrameLength() * 1000L / file.getFormat().getFrameRate()), 0);
                }
            }
        } catch (ReflectiveOperationException | IOException | UnsupportedAudioFileException e) {
            throw new IllegalStateException("the app's sound " + source + " cannot be read", e);
        }
        return null;
    }

    /** Puts a song file of this length and loudness (0..1) on the phone. */
    public static Song addSong(String title, String artist, int durationMs, float loudness) {
        Song song = new Song(songs.size() + 1, title, artist, artist + " album", durationMs, loudness);
        songs.add(song);
        return song;
    }

    static List<Song> songs() {
        return songs;
    }

    /** The player of this audio session, if the app has one. */
    static MediaPlayer player(int audioSession) {
        for (WeakReference<MediaPlayer> ref : players) {
            MediaPlayer player = ref.get();
            if (player != null && player.getAudioSessionId() == audioSession) return player;
        }
        return null;
    }

    /** The song the player was given, if it is one of the phone's. */
    static Song song(MediaPlayer player) {
        DataSource source = shadowOf(player).getDataSource();
        for (Song song : songs) {
            if (DataSource.toDataSource(song.uri().toString()).equals(source)) return song;
        }
        return null;
    }
}
