/*
 * Checks that a second login with the same IM account elsewhere logs this app out. The account is
 * registered and logged in through JMessageClient, and a Bus subscriber is registered. A separate
 * ImServer session then logs in with the same name and password. After the main looper is idled,
 * an MdlEventBus event of type 32800 must have been posted and JMessageClient must report no
 * current user.
 */
package com.belnofen.tais.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bus.EventBusHelper;
import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

@RunWith(RobolectricTestRunner.class)
public class MyAppImTest {

    public static class Bus {
        /**
         * Event types in arrival order, so the test can look for one type among everything posted.
         */
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(MdlEventBus event) {
            types.add(event.eventType);
        }
    }

    @Test
    public void aLoginOfTheSameImUserElsewhereLogsTheAppOut() {
        MyApp.instance.initJMessage();
        ImServer.get().register("twice@example.com", "twice@example.com", "Twice");
        JMessageClient.login("twice@example.com", "twice@example.com", new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
            }
        });
        Bus bus = new Bus();
        EventBusHelper.register(bus);

        ImServer.get().connect(event -> { }).login("twice@example.com", "twice@example.com");
        // Runs the queued main-thread tasks so the reaction to the duplicate login and its bus
        // post happen before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(bus.types.contains(32800));
        assertNull(JMessageClient.getMyInfo());
        EventBusHelper.unregister(bus);
    }
}
