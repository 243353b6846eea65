/*
 * Covers the wave features end to end against a simulated BLE toy and the Backend rule. This
 * includes drawing waves by hand, saving them as files in the local box folder, and listing,
 * playing, renaming, deleting and uploading them, plus the Wave tab's My mode, Top and Collected
 * lists. Before each test the toy advertises, the app's BLE service is started and connected, and
 * the test waits for the toy's subscription, so commands the screens send show up in
 * toy.commands(). Playback is driven by calling onDraw on a wave view, and in these tests each
 * call yields one command. A stored level is sent scaled by 20, so 0.5 becomes Vibrate:10.
 */
package com.belnofen.tais.ui.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlWave;
import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BleService;
import com.belnofen.tais.ui.MyApp;
import com.belnofen.tais.ui.mode.PatternDrawingActivity;
import com.belnofen.tais.ui.mode.PlayLocalWaveActivity;
import com.belnofen.tais.ui.mode.TabItemModeMyCollectFragment;
import com.belnofen.tais.ui.mode.TabItemModeMyModeFragment;
import com.belnofen.tais.ui.mode.TabItemModeTopFragment;
import com.belnofen.tais.ui.tab.TabItemModeFragment;
import com.belnofen.tais.ui.user.Backend;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.SetContentActivity;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.FloatListCodec;
import app.UserPreferences;
import app.wave.sync.WaveListLoader;
import dialog.SaveDialog;
import io.reactivex.plugins.RxJavaPlugins;
import standin.ble.BleHost;
import standin.ble.StandInBleDevice;
import util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class WavesTest {

    @Rule
    public final Backend backend = new Backend();
    /**
     * Replaced before every test by connectToy.
     */
    private StandInBleDevice toy;

    /** The toy connected through the BLE service, as the screens find it. */
    @Before
    public void connectToy() {
        BleHost.powerOn();
        toy = new StandInBleDevice("LVS-01", "C0:FF:EE:00:00:01").advertise();
        Context app = RuntimeEnvironment.getApplication();
        ContextCompat.startForegroundService(app, new Intent(app, Api18Service.class));
        BleHost.startRequestedServices();
        BleService.instance.connect(toy.getAddress());
        // The subscription is the last step of the connection, and every test that reads toy
        // commands relies on it having happened.
        await(toy::isSubscribed);
    }

    /** Runs the main looper, its clock going on, until the condition holds (answers come from other threads). */
    private static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, 10 s from the call. The condition is checked before any
        // wait, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep lets other threads progress. idleFor then moves the main looper's
                // clock 10 ms and runs posts due by then; without it, delayed main-thread work
                // would never run.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static File box() {
        // The folder under MyApp.instance.dataPath where local waves live as files.
        return new File(MyApp.instance.dataPath, "box");
    }

    /** A stored wave as the app writes it: name, time (ms) and creation stamp in the file name. */
    private static File storeWave(String name, long createTs, String data) {
        // The name, a fixed time of 3000 ms and the creation stamp are joined by the literal
        // "-#8.8#-" separator. For example, ("Calm", 1) gives "Calm-#8.8#-3000-#8.8#-1", which the
        // list shows with the time 00:03.
        File file = new File(box(), name + "-#8.8#-3000-#8.8#-" + createTs);
        FileUtils.writeFile(file.getPath(), data);
        return file;
    }

    private static List<String> lastCommands(StandInBleDevice toy, int count) {
        List<String> all = toy.commands();
        // Throws if fewer than count commands were recorded; the result is a sublist of what
        // commands() returned.
        return all.subList(all.size() - count, all.size());
    }

    /** Finger down on the drawing area, then moved to this fraction of its height. */
    private static void drag(View pad, float fraction) {
        float x = pad.getWidth() / 2f;
        // No ACTION_UP follows, so the finger stays down. Dragging to 0.25 of the height records
        // the level 0.75, so levels rise toward the top of the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, pad.getHeight() / 2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, pad.getHeight() * fraction, 0));
    }

    /** The wave view's frames, as the display runs them. */
    private static void frames(ShowWaveFormView wave, int count) {
        for (int i = 0; i < count; i++) {
            // A plain Canvas is enough because the tests only count on each call advancing
            // playback by one step.
            wave.onDraw(new Canvas());
        }
    }

    /** Row index of a list once laid out (null while not there). */
    private static View row(View root, int listId, int index) {
        RecyclerView list = root.findViewById(listId);
        // Measuring and laying out by hand at 1080×1920 binds view holders without a window layout
        // pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Adapter positions are shifted by one because the adapters hold one item ahead of the
        // data rows. This is also why item counts are compared against rows + 1.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index + 1);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Names the wave in the save prompt and confirms. */
    private static void nameInPrompt(String name) {
        // The prompt is a PopupWindow, so it is found through the application's latest popup, not
        // as a dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.etName)).setText(name);
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
    }

    /** The local list with its rows loaded. */
    private static LocalWaveListActivity localList(int rows) {
        LocalWaveListActivity list = Robolectric.buildActivity(LocalWaveListActivity.class).setup().get();
        // For example, 2 stored waves give an item count of 3.
        await(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == rows + 1);
        return list;
    }

    /** The rename screen the host opened: the name typed and confirmed, its result handed back. */
    private static void rename(Activity host, String name) {
        // Robolectric records the start without launching it, so the editor is built from the
        // recorded intent.
        Intent edit = shadowOf(host).getNextStartedActivity();
        SetContentActivity setContent = Robolectric.buildActivity(SetContentActivity.class, edit).setup().get();
        ((EditText) setContent.findViewById(R.id.etContent)).setText(name);
        setContent.findViewById(R.id.toolbarRight).performClick();
        // Feeds the editor's result code and intent back to the host, as if the editor had
        // returned.
        shadowOf(host).receiveResult(edit, shadowOf(setContent).getResultCode(), shadowOf(setContent).getResultIntent());
    }

    /** An action of the first row's menu. */
    private static void rowAction(Activity list, int actionId) {
        // Lays the list out afresh to reach the first row, opens its menu, then clicks the action
        // in the dialog that the menu shows.
        row(list.getWindow().getDecorView(), R.id.recyclerView, 0).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(actionId).performClick();
    }

    @Test
    public void aHandPaintedWaveIsFeltWhileDrawingAndSavedAsALocalWave() {
        ActivityController<HandPaintWaveActivity> screen = Robolectric.buildActivity(HandPaintWaveActivity.class).setup();
        ShowWaveFormView wave = screen.get().findViewById(R.id.showView);
        drag(screen.get().findViewById(R.id.handPaintView), 0.25f);
        // Three frames with the finger resting at 0.25 record three samples of 0.75, and each
        // sends 0.75 × 20 = Vibrate:15.
        frames(wave, 3);
        assertEquals("Vibrate:15;", toy.lastCommand());

        screen.get().findViewById(R.id.toolbarRight).performClick();
        nameInPrompt("Morning");
        // Saving is asynchronous, and the screen finishes once the wave is written.
        await(screen.get()::isFinishing);
        screen.pause().stop().destroy();

        File[] files = box().listFiles();
        assertEquals(1, files.length);
        // The file name starts with the typed name and the separator, and its content decodes to
        // the three 0.75 samples.
        assertTrue(files[0].getName().startsWith("Morning-#8.8#-"));
        assertEquals(Arrays.asList(0.75f, 0.75f, 0.75f), FloatListCodec.decode(FileUtils.readFile(files[0], "utf-8")));
    }

    @Test
    public void theSavePromptHandsEveryConfirmedNameToItsListener() {
        List<String> names = new ArrayList<>();
        SaveDialog prompt = new SaveDialog(RuntimeEnvironment.getApplication());
        prompt.setListener(new SaveDialog.SaveDialogListener() {
            @Override
            public void onSave(String name) {
                names.add(name);
            }

            @Override
            public void onCancel() {
            }
        });
        EditText name = prompt.getContentView().findViewById(R.id.etName);
        name.setText("Morning");
        // The same prompt is confirmed twice with different text, and both names reach the
        // listener in order.
        prompt.getContentView().findViewById(R.id.tvConfirm).performClick();
        name.setText("Evening");
        prompt.getContentView().findViewById(R.id.tvConfirm).performClick();
        assertEquals(Arrays.asList("Morning", "Evening"), names);
    }

    @Test
    public void pickingAHandPaintedWaveHandsItBackAndLeavesTheToyAlone() {
        // With "_NEED_WAVE_DATA" set, the screen acts as a picker: the drawing is returned rather
        // than saved.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), HandPaintWaveActivity.class).putExtra("_NEED_WAVE_DATA", true);
        ActivityController<HandPaintWaveActivity> screen = Robolectric.buildActivity(HandPaintWaveActivity.class, pick).setup();
        int sent = toy.commands().size();
        drag(screen.get().findViewById(R.id.handPaintView), 0.25f);
        frames(screen.get().findViewById(R.id.showView), 2);
        screen.get().findViewById(R.id.toolbarRight).performClick();
        // Two frames at level 0.75 give two samples, encoded comma-separated in the "_CONTENT"
        // extra.
        assertEquals("0.75,0.75", shadowOf(screen.get()).getResultIntent().getStringExtra("_CONTENT"));
        // No command was sent to the toy while picking.
        assertEquals(sent, toy.commands().size());
        screen.pause().stop().destroy();
    }

    private static String promptTitle() {
        return text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tvTitle);
    }

    @Test
    public void aRefusedSaveLetsTheDrawingScreensBeLeft() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A response with Code 1 is handed straight to onSaveResult as the save's answer instead
        // of waiting for the server.
        MdlBaseHttpResp refused = new MdlBaseHttpResp();
        refused.Code = 1;
        String askName = RuntimeEnvironment.getApplication().getString(R.string.input_name);

        ActivityController<HandPaintWaveActivity> hand = Robolectric.buildActivity(HandPaintWaveActivity.class).setup();
        drag(hand.get().findViewById(R.id.handPaintView), 0.25f);
        frames(hand.get().findViewById(R.id.showView), 1);
        hand.get().findViewById(R.id.toolbarRight).performClick();
        nameInPrompt("Morning");
        hand.get().onSaveResult(refused);
        // After the refusal the prompt is open again with its name-asking title.
        assertEquals(askName, promptTitle());
        // back closes the prompt, then leaves
        hand.get().findViewById(R.id.toolbarLeft).performClick();
        hand.get().findViewById(R.id.toolbarLeft).performClick();
        assertTrue(hand.get().isFinishing());
        hand.pause().stop().destroy();

        ActivityController<PatternDrawingActivity> pattern = Robolectric.buildActivity(PatternDrawingActivity.class).setup();
        drag(pattern.get().findViewById(R.id.handPaintView), 0.25f);
        frames(pattern.get().findViewById(R.id.showView), 1);
        pattern.get().findViewById(R.id.toolbarRight).performClick();
        nameInPrompt("Evening");
        pattern.get().onSaveResult(refused);
        assertEquals(askName, promptTitle());
        // On the pattern screen a single back press is enough for the screen to finish.
        pattern.get().findViewById(R.id.toolbarLeft).performClick();
        assertTrue(pattern.get().isFinishing());
        pattern.pause().stop().destroy();
    }

    @Test
    public void aDragEndedByACancelOrByALiftBelowThePadLeavesTheToyAtRest() {
        ActivityController<HandPaintWaveActivity> screen = Robolectric.buildActivity(HandPaintWaveActivity.class).setup();
        ShowWaveFormView wave = screen.get().findViewById(R.id.showView);
        View pad = screen.get().findViewById(R.id.handPaintView);
        drag(pad, 0.25f);
        frames(wave, 1);
        assertEquals("Vibrate:15;", toy.lastCommand());
        // A cancelled gesture drops the output to zero on the next frame.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, pad.getWidth() / 2f, pad.getHeight() * 0.25f, 0));
        frames(wave, 1);
        assertEquals("Vibrate:0;", toy.lastCommand());

        // floating: the handle stays where the finger lifts, within the pad
        screen.get().findViewById(R.id.itvFloat).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        drag(pad, 0.25f);
        frames(wave, 1);
        assertEquals("Vibrate:15;", toy.lastCommand());
        // Lifting at 1.5 pad heights, below the pad, still ends the touch: the next frame sends
        // zero.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pad.getWidth() / 2f, pad.getHeight() * 1.5f, 0));
        frames(wave, 1);
        assertEquals("Vibrate:0;", toy.lastCommand());
        screen.pause().stop().destroy();
    }

    @Test
    public void loopModeWithNothingRecordedYetCrashesNeitherWhenLeftNorOnATap() throws InterruptedException {
        ActivityController<HandPaintWaveActivity> screen = Robolectric.buildActivity(HandPaintWaveActivity.class).setup();
        View pad = screen.get().findViewById(R.id.handPaintView);
        // Loop mode is switched on by a touch-down on its button, and nothing is drawn before the
        // screen is left.
        screen.get().findViewById(R.id.itvLoop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // leaving the screen plays the recorded loop on a thread of its own
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A snapshot of the live threads, so any thread started by pause can be found and
            // joined.
            List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
            screen.pause();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Each new thread gets up to 5 s to end, so an exception from the loop thread is
                // collected before the handler is restored.
                if (!before.contains(thread)) thread.join(5000);
            }
        } finally {
            // Restored in finally so that a failure does not leave the collecting handler in place
            // for later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);

        screen.resume();
        // A tap in place, down and up at mid-height, with loop mode still on.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pad.getWidth() / 2f, pad.getHeight() / 2f, 0));
        frames(screen.get().findViewById(R.id.showView), 2);
        assertEquals("Vibrate:0;", toy.lastCommand());
        screen.pause().stop().destroy();
    }

    @Test
    public void theLocalListPlaysTheTappedWaveOnTheToy() {
        storeWave("Calm", 1, "0.5,0.25");
        storeWave("Wild", 2, "0.9");
        LocalWaveListActivity list = localList(2);
        View root = list.getWindow().getDecorView();
        // Rows are ordered by creation stamp, newest first, so Calm (stamp 1) is row 1, after Wild
        // (stamp 2). Its 3000 ms shows as 00:03.
        assertEquals("Calm", text(row(root, R.id.recyclerView, 1), R.id.tvName));
        assertEquals("00:03", text(row(root, R.id.recyclerView, 1), R.id.tvTime));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        row(root, R.id.recyclerView, 1).performClick();
        // Runs what the click posted, so the player view exists inside flPlayContainer.
        looper.idle();
        ShowWaveFormView player = list.findViewById(R.id.flPlayContainer).findViewById(R.id.showView);
        frames(player, 2);
        // Calm's samples 0.5 and 0.25, scaled by 20, give Vibrate:10 and then Vibrate:5.
        assertEquals(Arrays.asList("Vibrate:10;", "Vibrate:5;"), lastCommands(toy, 2));

        // After the list menu is opened again, tapping row 0 plays Wild, whose 0.9 gives
        // Vibrate:18.
        list.findViewById(R.id.ivListMenu).performClick();
        looper.idle();
        row(root, R.id.recyclerView, 0).performClick();
        looper.idle();
        frames(player, 1);
        assertEquals("Vibrate:18;", toy.lastCommand());
    }

    @Test
    public void pickingFromTheLocalListReturnsTheWave() {
        storeWave("Calm", 1, "0.5,0.25");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), LocalWaveListActivity.class).putExtra("_NEED_WAVE_DATA", true);
        LocalWaveListActivity list = Robolectric.buildActivity(LocalWaveListActivity.class, pick).setup().get();
        // The row is laid out only once the file list has loaded.
        await(() -> row(list.getWindow().getDecorView(), R.id.recyclerView, 0) != null);
        row(list.getWindow().getDecorView(), R.id.recyclerView, 0).performClick();
        // In picker mode the tap finishes with RESULT_OK and the file's content in "_CONTENT".
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("0.5,0.25", shadowOf(list).getResultIntent().getStringExtra("_CONTENT"));
    }

    @Test
    public void aRenamedWaveIsStillListedAfterAReloadAndCanBeDeleted() {
        storeWave("Calm", 1, "0.5");
        LocalWaveListActivity list = localList(1);
        rowAction(list, R.id.tvUpdateName);
        rename(list, "Evening");

        // A fresh list activity reads the folder again, which shows the new name is in the file
        // and not only on screen.
        assertEquals("Evening", text(row(localList(1).getWindow().getDecorView(), R.id.recyclerView, 0), R.id.tvName));
        // Renaming swaps only the name part; the time and stamp stay.
        File renamed = new File(box(), "Evening-#8.8#-3000-#8.8#-1");
        assertTrue(renamed.exists());

        // The first list activity is reused for the delete after the reload.
        rowAction(list, R.id.tvDelete);
        assertFalse(renamed.exists());
    }

    @Test
    public void anUploadedWaveIsOnTheServer() throws Exception {
        UserPreferences.setUserCode(backend.newUser("up@example.com", "Uma", "secret1"));
        storeWave("Calm", 1, "0.5,0.25");
        rowAction(localList(1), R.id.tvShare);
        // The upload is asynchronous, so the test polls the server page until the wave is there.
        await(() -> page("wave/findWaveAll").get("totalCount").getAsInt() == 1);
        JsonObject wave = page("wave/findWaveAll").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Calm", wave.get("waveName").getAsString());
        assertEquals("0.5,0.25", wave.get("waveData").getAsString());
        // The uploaded wave carries the nickname of the user set as current, Uma.
        assertEquals("Uma", wave.get("nickName").getAsString());
    }

    @Test
    public void aDeletedWaveLeavesTheListAndTheDisk() {
        File file = storeWave("Calm", 1, "0.5");
        LocalWaveListActivity list = localList(1);
        rowAction(list, R.id.tvDelete);
        assertFalse(file.exists());
        // Only the leading non-row item remains.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void theCodecRoundTripsAndOnlyWaveFileNamesAreKept() {
        ArrayList<Float> values = new ArrayList<>(Arrays.asList(0.5f, 0.0513f, 1f));
        // Values survive encoding and decoding, 0.0513 included, and an empty list encodes to "".
        assertEquals(values, FloatListCodec.decode(FloatListCodec.encode(values)));
        assertEquals("", FloatListCodec.encode(new ArrayList<>()));

        File older = storeWave("Old", 1, "0.5");
        storeWave("New", 2, "0.25");
        FileUtils.writeFile(new File(box(), "stray.txt").getPath(), "x");
        // Renaming keeps stamp 1, so the renamed file still sorts after New (stamp 2).
        FileUtils.rename(older, "Renamed");
        List<List<MdlWave>> loaded = new ArrayList<>();
        // The loader answers through a callback given an id and a response, and the response's
        // Data is cast to the wave list without a check.
        new WaveListLoader().loadWaves(0, (id, resp) -> loaded.add(((MdlBaseHttpResp<List<MdlWave>>) resp).Data));
        await(() -> !loaded.isEmpty());

        List<MdlWave> waves = loaded.get(0);
        // The stray file is neither listed nor left on disk after loading.
        assertEquals(2, waves.size());
        assertEquals("New", waves.get(0).waveName);
        assertEquals("Renamed", waves.get(1).waveName);
        // The time comes from the middle part of the file name, 3000.
        assertEquals(3000L, (long) waves.get(1).waveTime);
        assertFalse(new File(box(), "stray.txt").exists());
    }

    // ---- the Wave tab ----

    /** The Wave tab in a plain activity, on the child tab given by its switch button. */
    private static TabItemModeFragment waveTab(int tabButton) {
        // A bare AppCompatActivity hosts the fragment, so the tab is tested outside its usual
        // screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        TabItemModeFragment tab = TabItemModeFragment.newInstance();
        // commitNow attaches the fragment and creates its views before the switch button is looked
        // up.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), tab).commitNow();
        host.findViewById(tabButton).performClick();
        // Idling runs the child fragment work that the click started.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private static View child(TabItemModeFragment tab, Class<? extends Fragment> type) {
        for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
            // The first child of the given type wins, and its view is returned.
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void myModeSendsPresetsAndPlaysAStoredWave() {
        storeWave("Calm", 1, "0.5,0.25");
        TabItemModeFragment tab = waveTab(R.id.rbMode);
        View myMode = child(tab, TabItemModeMyModeFragment.class);
        // Preset rows map to one-based presets, so row 2 sends Preset:3.
        row(myMode, R.id.presetPatternRecyclerView, 2).performClick();
        assertEquals("Preset:3;", toy.lastCommand());
        tab.getView().findViewById(R.id.rbTop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving My mode for the Top tab stops the toy.
        assertEquals("Vibrate:0;", toy.lastCommand());

        // Stored waves load asynchronously into the hand-painted list.
        await(() -> row(myMode, R.id.handPaintPatternRecyclerView, 0) != null);
        assertEquals("Calm", text(row(myMode, R.id.handPaintPatternRecyclerView, 0), R.id.tvName));
        row(myMode, R.id.handPaintPatternRecyclerView, 0).performClick();
        // The tap starts PlayLocalWaveActivity, which is then built from the recorded intent.
        Intent play = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(PlayLocalWaveActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<PlayLocalWaveActivity> player = Robolectric.buildActivity(PlayLocalWaveActivity.class, play).setup();
        // Each pass draws one frame until Calm's second sample, Vibrate:5, is sent; the command
        // before it must then be the first sample, Vibrate:10.
        await(() -> {
            frames(player.get().findViewById(R.id.showView), 1);
            return toy.lastCommand().equals("Vibrate:5;");
        });
        assertEquals("Vibrate:10;", lastCommands(toy, 2).get(0));
        player.get().findViewById(R.id.ivPlayNext).performClick();
        // After skipping to the next wave, the play/pause control is in its checked state.
        assertTrue(((ImageTextView) player.get().findViewById(R.id.itvPlayPause)).isChecked());
        player.pause().stop().destroy();
    }

    @Test
    public void theMyModePlayerWithNoWavesStaysOnNextAndPrevious() {
        // Built with no intent extras, the player has no waves to move between.
        ActivityController<PlayLocalWaveActivity> player = Robolectric.buildActivity(PlayLocalWaveActivity.class).setup();
        player.get().findViewById(R.id.ivPlayNext).performClick();
        player.get().findViewById(R.id.ivPlayPre).performClick();
        assertFalse(player.get().isFinishing());
        player.pause().stop().destroy();
    }

    @Test
    public void aPatternRenamedInMyModeCanBeDeleted() {
        storeWave("Calm", 1, "0.5");
        TabItemModeFragment tab = waveTab(R.id.rbMode);
        View myMode = child(tab, TabItemModeMyModeFragment.class);
        await(() -> row(myMode, R.id.handPaintPatternRecyclerView, 0) != null);
        row(myMode, R.id.handPaintPatternRecyclerView, 0).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdateName).performClick();
        rename(tab.getActivity(), "Evening");
        // The row shows the new name without the tab being reopened.
        assertEquals("Evening", text(row(myMode, R.id.handPaintPatternRecyclerView, 0), R.id.tvName));

        row(myMode, R.id.handPaintPatternRecyclerView, 0).findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        // Deleting removes the file, leaving box empty.
        assertEquals(0, box().listFiles().length);
    }

    @Test
    public void aPatternDrawnFromMyModeIsFeltSavedAndListed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabItemModeFragment tab = waveTab(R.id.rbMode);
        View myMode = child(tab, TabItemModeMyModeFragment.class);
        myMode.findViewById(R.id.tvDrawLabel).performClick();
        Intent draw = shadowOf(tab.getActivity()).getNextStartedActivity();
        ActivityController<PatternDrawingActivity> screen = Robolectric.buildActivity(PatternDrawingActivity.class, draw).setup();
        // Dragging to half height gives the level 0.5, sent as Vibrate:10.
        drag(screen.get().findViewById(R.id.handPaintView), 0.5f);
        frames(screen.get().findViewById(R.id.showView), 2);
        assertEquals("Vibrate:10;", toy.lastCommand());

        screen.get().findViewById(R.id.toolbarRight).performClick();
        nameInPrompt("Drawn");
        await(screen.get()::isFinishing);
        screen.pause().stop().destroy();
        // Back in My mode, the saved drawing appears in the hand-painted list.
        await(() -> row(myMode, R.id.handPaintPatternRecyclerView, 0) != null);
        assertEquals("Drawn", text(row(myMode, R.id.handPaintPatternRecyclerView, 0), R.id.tvName));
    }

    /** A page of the server's list as this user sees it. */
    private JsonObject page(String path) {
        try {
            // Requests page 1 as the user currently stored in UserPreferences.
            JsonObject data = backend.post(path, "_pageNo", "1", "userCode", UserPreferences.getUserCode()).getAsJsonObject("data");
            // Some answers wrap the page in resultPage and others put it directly in data; both
            // are returned the same way.
            return data.has("resultPage") ? data.getAsJsonObject("resultPage") : data;
        } catch (IOException e) {
            // Rethrown unchecked so that page can be called inside await lambdas, which cannot
            // throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void theTopTabListsLikesDownloadsAndPlaysServerWaves() throws Exception {
        String maker = backend.newUser("maker@example.com", "Mia", "secret1");
        backend.post("wave/insertWave", "waveName", "Storm", "userCode", maker, "waveTime", "2000", "waveData", "0.5,0.25");
        // The viewer is a second user, so likes and downloads are recorded for someone other than
        // the maker.
        UserPreferences.setUserCode(backend.newUser("fan@example.com", "Finn", "secret1"));
        View top = child(waveTab(R.id.rbTop), TabItemModeTopFragment.class);
        await(() -> row(top, R.id.recyclerView, 0) != null);
        assertEquals("Storm", text(row(top, R.id.recyclerView, 0), R.id.tvName));
        assertEquals("Mia", text(row(top, R.id.recyclerView, 0), R.id.tvUsername));

        row(top, R.id.recyclerView, 0).findViewById(R.id.ivZan).performClick();
        // The like count is first awaited on screen and then checked at the server.
        await(() -> text(row(top, R.id.recyclerView, 0), R.id.tvZanQty).equals("1"));
        assertEquals(1, page("wave/findWaveAll").getAsJsonArray("data").get(0).getAsJsonObject().get("waveZan").getAsInt());

        row(top, R.id.recyclerView, 0).findViewById(R.id.ivDownload).performClick();
        // The download icon changes once the download is done, after which the server reports
        // downType "1".
        await(() -> shadowOf(((ImageView) row(top, R.id.recyclerView, 0).findViewById(R.id.ivDownload)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_download_yes);
        assertEquals("1", page("wave/findWaveAll").getAsJsonArray("data").get(0).getAsJsonObject().get("downType").getAsString());

        View row = row(top, R.id.recyclerView, 0);
        row.findViewById(R.id.ivPlay).performClick();
        // Playing Storm's 0.5,0.25 sends Vibrate:10 and then Vibrate:5.
        frames(row.findViewById(R.id.waveFormView), 2);
        assertEquals(Arrays.asList("Vibrate:10;", "Vibrate:5;"), lastCommands(toy, 2));
    }

    @Test
    public void theTopTabLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        String maker = backend.newUser("maker@example.com", "Mia", "secret1");
        for (int i = 1; i <= 11; i++) {
            backend.post("wave/insertWave", "waveName", "W" + i, "userCode", maker, "waveTime", "1000", "waveData", "0.5");
        }
        UserPreferences.setUserCode(maker);
        View top = child(waveTab(R.id.rbTop), TabItemModeTopFragment.class);
        XRecyclerView list = top.findViewById(R.id.recyclerView);
        // The first page holds 10 of the 11 waves, plus the leading item.
        await(() -> list.getAdapter().getItemCount() == 1 + 10);
        list.loadMore();
        await(() -> list.getAdapter().getItemCount() == 1 + 11);
        // The list is newest first, so W1, inserted first, is the last row, index 10, brought in
        // by the second page.
        assertEquals("W1", text(row(top, R.id.recyclerView, 10), R.id.tvName));
        row(top, R.id.recyclerView, 10).findViewById(R.id.ivPlay).performClick();

        // a wave uploaded since shows after a pull from the top
        backend.post("wave/insertWave", "waveName", "W12", "userCode", maker, "waveTime", "1000", "waveData", "0.5");
        // A downward drag from y 100 to y 700 starting at the top of the list pulls it to refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 500, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 500, 700, 0));
        await(() -> "W12".equals(text(row(top, R.id.recyclerView, 0), R.id.tvName)));

        // the list is one page again, shorter than the row played; another row plays
        View first = row(top, R.id.recyclerView, 0);
        first.findViewById(R.id.ivPlay).performClick();
        frames(first.findViewById(R.id.waveFormView), 1);
        assertEquals("Vibrate:10;", toy.lastCommand());
    }

    @Test
    public void theCollectedTabListsTheUsersCollectedWaves() throws Exception {
        String maker = backend.newUser("maker@example.com", "Mia", "secret1");
        backend.post("wave/insertWave", "waveName", "Storm", "userCode", maker, "waveTime", "2000", "waveData", "0.5");
        backend.post("wave/insertWave", "waveName", "Breeze", "userCode", maker, "waveTime", "2000", "waveData", "0.5");
        String fan = backend.newUser("fan@example.com", "Finn", "secret1");
        // The server lists newest first, so index 1 is Storm, which was inserted before Breeze.
        String storm = page("wave/findWaveAll").getAsJsonArray("data").get(1).getAsJsonObject().get("waveCode").getAsString();
        // A single updateZan call by the fan collects Storm for the fan.
        backend.post("wave/updateZan", "waveCode", storm, "userCode", fan);
        UserPreferences.setUserCode(fan);

        View collected = child(waveTab(R.id.rbCollect), TabItemModeMyCollectFragment.class);
        await(() -> row(collected, R.id.recyclerView, 0) != null);
        // One collected wave plus the leading item.
        assertEquals(1 + 1, ((RecyclerView) collected.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View row = row(collected, R.id.recyclerView, 0);
        assertEquals("Storm", text(row, R.id.tvName));
        row.findViewById(R.id.ivPlay).performClick();
        frames(row.findViewById(R.id.waveFormView), 1);
        assertEquals("Vibrate:10;", toy.lastCommand());
    }

    @Test
    public void aCollectedWavePlaysAfterARefreshShortensTheList() throws Exception {
        String maker = backend.newUser("maker@example.com", "Mia", "secret1");
        String fan = backend.newUser("fan@example.com", "Finn", "secret1");
        String code = null;
        for (String name : Arrays.asList("Storm", "Breeze")) {
            // After the loop ends, code holds Breeze's wave code.
            code = backend.post("wave/insertWave", "waveName", name, "userCode", maker, "waveTime", "2000", "waveData", "0.5")
                    .getAsJsonObject("data").getAsJsonObject("tWavePO").get("waveCode").getAsString();
            backend.post("wave/updateZan", "waveCode", code, "userCode", fan);
        }
        UserPreferences.setUserCode(fan);
        View collected = child(waveTab(R.id.rbCollect), TabItemModeMyCollectFragment.class);
        // Row 1 is Storm, the older of the two, and it is played before the list shrinks.
        await(() -> row(collected, R.id.recyclerView, 1) != null);
        row(collected, R.id.recyclerView, 1).findViewById(R.id.ivPlay).performClick();

        // the fan takes one back: the refreshed list is one row
        backend.post("wave/updateZan", "waveCode", code, "userCode", fan);
        XRecyclerView list = collected.findViewById(R.id.recyclerView);
        list.refresh();
        // The refresh reloads the list: one row plus the leading item.
        await(() -> list.getAdapter().getItemCount() == 1 + 1);
        View row = row(collected, R.id.recyclerView, 0);
        row.findViewById(R.id.ivPlay).performClick();
        frames(row.findViewById(R.id.waveFormView), 1);
        // Playing row 0 works even though the row played before, index 1, no longer exists.
        assertEquals("Vibrate:10;", toy.lastCommand());
    }

    @Test
    public void aCollectedPageAnsweredAfterTheTabsViewsAreGoneIsDropped() {
        // An answer's exception reaches RxJava's error handler (the app would crash on it).
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            TabItemModeFragment tab = waveTab(R.id.rbCollect);
            ((XRecyclerView) child(tab, TabItemModeMyCollectFragment.class).findViewById(R.id.recyclerView)).refresh();
            Dialog loading = ShadowDialog.getLatestDialog();
            // Detaching the tab destroys its views while the request is still outstanding.
            tab.getParentFragmentManager().beginTransaction().detach(tab).commitNow();
            // The loading dialog closing shows that the late answer was handled.
            await(() -> !loading.isShowing());
        } finally {
            // Reset in finally so that later tests get RxJava's default handler.
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(), crashes);
    }
}
