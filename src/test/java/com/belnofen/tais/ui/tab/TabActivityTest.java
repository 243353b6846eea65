/*
 * Checks the tab shell: it reconnects the last saved toy and shows the count in the toolbar, its
 * toolbar items and home tiles start the right screens, a recreated activity keeps one page per
 * tab with only the chosen one visible, and a tab's loadData runs once across hide and show. Each
 * test that builds TabActivity pauses, stops and destroys it at the end. started() pops the oldest
 * started intent, so successive calls see successive starts.
 */
package com.belnofen.tais.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belnofen.tais.MainLooper;
import com.belnofen.tais.R;
import com.belnofen.tais.ui.ConnectBleDeviceActivity;
import com.belnofen.tais.ui.VoiceActivity;
import com.belnofen.tais.ui.music.MusicActivity;
import com.belnofen.tais.ui.wave.HandPaintWaveActivity;
import com.briravio.guoguo.babylib.ui.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.UserPreferences;
import standin.ble.BleHost;
import standin.ble.StandInBleDevice;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {


    private static String started(TabActivity tabs) {
        Intent next = shadowOf(tabs).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void reconnectsTheLastToyCountsItAndOpensTheMenuAndThePairingScreen() {
        Application app = RuntimeEnvironment.getApplication();
        BleHost.powerOn();
        StandInBleDevice toy = new StandInBleDevice("LVS-01", "C0:FF:EE:00:00:07").advertise();
        // Saved as the last connected toy, which TabActivity reconnects when it opens.
        UserPreferences.setLastConnectDeviceMac(toy.getAddress());

        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity tabs = controller.get();
        // Creates the services the activity asked to start, so the connection can happen.
        BleHost.startRequestedServices();
        TextView count = tabs.findViewById(R.id.toolbarRight);
        // Waits for both the subscription and the toolbar text formatted with a count of 1.
        MainLooper.await(() -> toy.isSubscribed() && count.getText().toString().equals(app.getString(R.string.connected_toys, 1)));

        tabs.findViewById(R.id.toolbarLeft).performClick();
        assertEquals(LeftMenuActivity.class.getName(), started(tabs));
        // The toy count opens the pairing screen.
        count.performClick();
        assertEquals(ConnectBleDeviceActivity.class.getName(), started(tabs));
        // Destroying the activity ends its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theHomeTilesOpenTheirScreens() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity tabs = controller.get();
        // Tiles and screens are paired by index: the draw tile opens HandPaintWaveActivity, and so
        // on.
        int[] tiles = {R.id.clDraw, R.id.clShake, R.id.clVoice, R.id.clMusic};
        Class<?>[] screens = {HandPaintWaveActivity.class, ShakeActivity.class, VoiceActivity.class, MusicActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // A second of main-looper time passes before each tap, so work left by the previous
            // tap has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            tabs.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started(tabs));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecreatedScreenKeepsOnePageForEachTabAndShowsTheChosenOne() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        controller.get().findViewById(R.id.rbWave).performClick();
        // The tab change commits a fragment transaction that must run before recreate.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Only fragments in the page container count; any others are ignored.
            if (fragment.getId() == R.id.flContainer) pages.add(fragment);
        }
        // One page for each of the two tabs opened; recreation must not add copies.
        assertEquals(2, pages.size());
        // The wave tab's TabItemModeFragment is the only page shown; every other page is hidden.
        for (Fragment page : pages) assertEquals(page instanceof TabItemModeFragment, !page.isHidden());
        controller.pause().stop().destroy();
    }

    /**
     * A BaseFragment that does nothing but count its loadData calls.
     */
    public static class CountingTab extends BaseFragment {
        int loads;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_tab_item_home;
        }

        @Override
        protected void initViews(View rootView) {
        }

        @Override
        protected void loadData() {
            // Counting here shows whether showing the tab again reloads it.
            loads++;
        }

        @Override
        protected void onVisible() {
        }
    }

    @Test
    public void aTabLoadsItsDataOnceWhenItIsHiddenAndShownAgain() {
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        CountingTab tab = new CountingTab();
        // Each commitNow runs at once, so add, hide and show happen in this order.
        fragments.beginTransaction().add(android.R.id.content, tab).commitNow();
        fragments.beginTransaction().hide(tab).commitNow();
        fragments.beginTransaction().show(tab).commitNow();
        // The data loads once; hiding and showing again must not load it a second time.
        assertEquals(1, tab.loads);
    }
}
