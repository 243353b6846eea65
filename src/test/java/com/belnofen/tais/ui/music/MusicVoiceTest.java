/*
 * Drives the music and voice screens against a simulated phone and toy. Before each test the
 * Bluetooth host powers on, two songs are added to the media library, a toy advertises, the
 * service starts and connects, and setup waits until the toy subscribes. Tests open a screen, tap
 * rows and buttons, and read the toy's last command to get the vibration level the app sent. await
 * sleeps, idles the main looper and draws frames until a condition holds, so background work and
 * visualizer captures reach the toy; the After hook tears down the screen a test opened.
 */
package com.belnofen.tais.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.tais.R;
import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BleService;
import com.belnofen.tais.service.MusicPlayService;
import com.belnofen.tais.ui.VoiceActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.util.DataSource;

import app.AppUtils;
import standin.ble.BleHost;
import standin.ble.StandInBleDevice;
import standin.clock.StandInSystemClock;
import standin.display.StandInDisplay;
import standin.media.MediaHost;
import standin.media.Song;
import standin.media.StandInMicrophone;
import standin.media.StandInVisualizer;

/**
 * The class-level shadows apply to every test; one test adds NoVisualizer through its own Config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInVisualizer.class, StandInSystemClock.class})
public class MusicVoiceTest {
    private StandInBleDevice toy;
    private Song sunrise, moonlight;
    // Whatever screen a test builds is stored here so closeTheScreen can destroy it.
    private ActivityController<? extends Activity> screen;

    @Before
    public void phoneWithTheToyConnected() {
        BleHost.powerOn();
        MediaHost.install();
        // sorted by title: Moonlight is row 0, Sunrise row 1
        sunrise = MediaHost.addSong("Sunrise", "Alpha Band", 180000, 0.8f);
        moonlight = MediaHost.addSong("Moonlight", "Beta Trio", 200000, 0.05f);
        toy = new StandInBleDevice("LVS-01", "C0:FF:EE:00:00:01").advertise();
        Context app = RuntimeEnvironment.getApplication();
        // Starting the service only queues it; startRequestedServices creates it, after which
        // BleService.instance can connect.
        ContextCompat.startForegroundService(app, new Intent(app, Api18Service.class));
        BleHost.startRequestedServices();
        BleService.instance.connect(toy.getAddress());
        // A null screen means no frames are drawn while waiting.
        await(null, toy::isSubscribed);
    }

    @After
    public void closeTheScreen() {
        // its views go, and with them their timer threads
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Lets threads and the main looper run, drawing the screen's frames, until the condition holds. */
    private static void await(Activity screen, BooleanSupplier condition) {
        // A 15 second wall-clock budget; once it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A real sleep lets worker threads make progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moves the main looper's clock 20 ms per round, so delayed tasks fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (screen != null) StandInDisplay.drawFrame(screen);
        }
    }

    private int level() {
        String last = toy.lastCommand();
        // Keeps only the digits, so "Vibrate:0;" gives 0; -1 means the toy has received nothing
        // yet.
        return last == null ? -1 : Integer.parseInt(last.replaceAll("\\D", ""));
    }

    private MusicActivity openMusic() {
        // setup runs create, start and resume; storing the controller in screen lets the After
        // hook close it.
        MusicActivity music = (MusicActivity) (screen = Robolectric.buildActivity(MusicActivity.class).setup()).get();
        BleHost.startRequestedServices();
        // The adapter holds one extra item besides the two songs, so two songs give a count of 3.
        await(music, () -> list(music).getAdapter().getItemCount() == 1 + 2);
        return music;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without a measure and layout no view holders exist, and findViewHolderForAdapterPosition
        // would find none.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(Activity activity, int index) {
        // Adapter position 0 is the extra item, so song index 0 is position 1.
        return list(activity).findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void touch(View view) {
        // A lone down event at the origin with no up, so no click is performed; the view must
        // react to the touch itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void theListShowsThePhonesSongsAndTheFilterNarrowsIt() {
        MusicActivity music = openMusic();
        assertEquals("Moonlight.mp3\nBeta Trio", text(row(music, 0)));
        assertEquals("Sunrise.mp3\nAlpha Band", text(row(music, 1)));

        ((EditText) music.findViewById(R.id.etMusicName)).setText("Sun");
        // "Sun" leaves only Sunrise, plus the extra item.
        assertEquals(1 + 1, list(music).getAdapter().getItemCount());
        assertEquals("Sunrise.mp3\nAlpha Band", text(row(music, 0)));
    }

    @Test
    public void playingSendsVisualizerLevelsNextPlaysTheOtherPauseStopsAndBackLeavesThePlayerFirst() {
        MusicActivity music = openMusic();
        // Row 1 is Sunrise.
        row(music, 1).performClick();
        // the wave starts at the top (20) until the first capture of Sunrise comes
        await(music, () -> level() > 0 && level() < 20);
        // Sunrise's level, the reference for the quieter song.
        int loud = level();

        music.findViewById(R.id.ivPlayNext).performClick();
        assertTrue(text(music.findViewById(R.id.tvMusicContent)).startsWith("Moonlight"));
        // Moonlight must drive the toy to at most half, for example 12 gives a bound of 6.
        await(music, () -> level() > 0 && level() <= loud / 2);

        touch(music.findViewById(R.id.itvPlayPause));
        // Pausing sends level zero.
        assertEquals("Vibrate:0;", toy.lastCommand());

        music.findViewById(R.id.toolbarLeft).performClick();
        // The first back press commits a fragment transaction that only runs when the looper is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, music.findViewById(R.id.recyclerView).getVisibility());
        assertFalse(music.isFinishing());
        // With the list already shown, the second press finishes the activity.
        music.findViewById(R.id.toolbarLeft).performClick();
        assertTrue(music.isFinishing());
    }

    private static boolean plays(Song song) {
        // True when the media player's data source is the song's URI.
        return DataSource.toDataSource(song.uri().toString()).equals(shadowOf(MusicPlayService.instance.getMediaPlayer()).getDataSource());
    }

    /** A tap, and the fragment transaction it commits. */
    private static void tap(View view) {
        view.performClick();
        // Draining the looper lets the transaction committed by the tap finish before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSongTappedAfterTheFilterChangesIsTheOneThatPlays() {
        MusicActivity music = openMusic();
        EditText filter = music.findViewById(R.id.etMusicName);
        // Row 0 is Moonlight unfiltered, Sunrise under "Sun", and Moonlight again once the filter
        // is empty, so each tap must follow the current list.
        tap(row(music, 0));
        assertTrue(plays(moonlight));
        // Returns to the list so the next row can be tapped.
        tap(music.findViewById(R.id.toolbarLeft));

        filter.setText("Sun");
        tap(row(music, 0));
        assertTrue(plays(sunrise));
        tap(music.findViewById(R.id.toolbarLeft));

        filter.setText("");
        tap(row(music, 0));
        assertTrue(plays(moonlight));
    }

    /** A phone whose audio effects engine cannot make a visualizer. */
    @Implements(Visualizer.class)
    public static class NoVisualizer extends StandInVisualizer {
        @Override
        @Implementation
        protected int native_setup(Object weakSelf, int audioSession, int[] id, Parcel attributionSource) {
            // Setup reports ERROR_NO_INIT, so creating a Visualizer fails on this phone.
            return Visualizer.ERROR_NO_INIT;
        }
    }

    @Test
    @Config(shadows = NoVisualizer.class)
    public void withoutAVisualizerTheSongsStillPlay() {
        MusicActivity music = openMusic();
        tap(row(music, 0));
        assertTrue(plays(moonlight) && MusicPlayService.instance.isPlaying());
        // Next moves from Moonlight to Sunrise, and playback must continue without any visualizer.
        tap(music.findViewById(R.id.ivPlayNext));
        assertTrue(plays(sunrise) && MusicPlayService.instance.isPlaying());
    }

    @Test
    public void theArrowReopensThePlayerAtTheSongLastPlayed() {
        MusicActivity music = openMusic();
        tap(row(music, 0));
        // Going back to the list between songs; the arrow must then reopen the player at Sunrise,
        // the last one started.
        tap(music.findViewById(R.id.toolbarLeft));
        tap(row(music, 1));
        tap(music.findViewById(R.id.toolbarLeft));
        tap(music.findViewById(R.id.ivArrowUp));
        assertTrue(plays(sunrise));
    }

    @Test
    public void draggingTheSeekBarMovesTheSongAndItsTime() {
        MusicActivity music = openMusic();
        tap(row(music, 0));
        SeekBar bar = music.findViewById(R.id.sbMusic);
        // The vertical middle keeps every event on the bar.
        float y = bar.getHeight() / 2f;
        // A drag from half to three quarters of the bar's width, in three events.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4f, y, 0));
        assertTrue(bar.getProgress() > 100000);
        // The time label must show the same progress formatted by AppUtils.
        assertEquals(AppUtils.formatTimeMillis(bar.getProgress()), text(music.findViewById(R.id.tvCurrentDuration)));
        // Lets the seek queued on the main looper reach the player.
        shadowOf(Looper.getMainLooper()).idle();
        // At least, not equal, since the player may have moved on past the sought position.
        assertTrue(MusicPlayService.instance.getMediaPlayer().getCurrentPosition() >= bar.getProgress());
    }

    private static int decibels(Activity voice) {
        // Keeps only the digits of the decibel label.
        return Integer.parseInt(text(voice.findViewById(R.id.tvDB)).replaceAll("\\D", ""));
    }

    @Test
    public void voiceSendsLoudAndQuietSoundAsDifferentLevelsAndPauseStops() {
        // The microphone first hears 0.5f; later 0.05f must give both a lower level and fewer
        // decibels.
        StandInMicrophone.hear(0.5f);
        VoiceActivity voice = (VoiceActivity) (screen = Robolectric.buildActivity(VoiceActivity.class).setup()).get();
        // Waits for the first non-zero level from the microphone.
        await(voice, () -> level() > 0);
        int loud = level();
        int loudDecibels = decibels(voice);
        assertTrue(loudDecibels < 56);

        StandInMicrophone.hear(0.05f);
        // The quieter sound must give a level strictly below the louder one's.
        await(voice, () -> level() > 0 && level() < loud);
        assertTrue(decibels(voice) < loudDecibels);

        touch(voice.findViewById(R.id.itvPlayPause));
        assertEquals("Vibrate:0;", toy.lastCommand());
    }

    @Test
    public void withoutTheMicrophoneTheSensitivityFollowsADragAndPauseStillStops() {
        // Denied before the screen opens, so the voice screen runs without the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceActivity voice = (VoiceActivity) (screen = Robolectric.buildActivity(VoiceActivity.class).setup()).get();
        View sensitivity = voice.findViewById(R.id.tvSensitive);
        // 1000 px upwards in steps of 10 px: 1000 / 225 points above 50
        sensitivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        for (int y = 990; y >= 0; y -= 10) {
            sensitivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        // 1000 / 225 is 4.44, which truncates to 4 points above 50.
        assertEquals("54%", text(sensitivity));

        touch(voice.findViewById(R.id.itvPlayPause));
        // Pause still sends level zero without the microphone.
        assertEquals("Vibrate:0;", toy.lastCommand());
    }
}
