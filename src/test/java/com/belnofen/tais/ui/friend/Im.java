/*
 * Sets up two chat users for a test: the constructor registers both with ImServer, logs the app in
 * as one through JMessageClient and the peer in through its own server session, then drains the
 * main looper so the login callback has run. friends() makes them friends from both sides and
 * clears the peer's events, so peerCommands() sees only later commands.
 */
package com.belnofen.tais.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnofen.tais.ui.MyApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.api.BasicCallback;

/** The app logged in to the IM stand-in as one user, and a peer user acting through the server half. */
class Im {
    /**
     * Shared by every instance, so each fixture in the process gets distinct user names.
     */
    private static final AtomicInteger count = new AtomicInteger();

    final String me;
    final String peer;
    final List<Object> peerEvents = new ArrayList<>();
    /**
     * Every event the peer receives is appended here; peerCommands filters it.
     */
    final ImServer.Session peerSession = ImServer.get().connect(peerEvents::add);

    Im() {
        // The first fixture gets 1, the next 2, and so on.
        int n = count.incrementAndGet();
        me = "me" + n + "@example.com";
        peer = "peer" + n + "@example.com";
        ImServer.get().register(me, me, "Me" + n);
        ImServer.get().register(peer, peer, "Peer" + n);
        MyApp.instance.initJMessage();
        // Each password equals its user name, as registered above.
        JMessageClient.login(me, me, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                assertEquals(0, code);
            }
        });
        assertEquals(0, peerSession.login(peer, peer));
        // The login callback's assertion only runs once the main looper is drained here.
        idle();
    }

    /** Makes the two friends through the server half. */
    Im friends() {
        assertEquals(0, peerSession.invite(me, ""));
        assertEquals(0, JMessageClient.session().accept(peer));
        idle();
        // Drops the invite and accept events, so checks see only commands sent afterwards.
        peerEvents.clear();
        return this;
    }

    /** The transparent commands the peer received, oldest first. */
    List<String> peerCommands() {
        List<String> commands = new ArrayList<>();
        for (Object event : peerEvents) {
            // Events of any other type are skipped.
            if (event instanceof CommandNotificationEvent) commands.add(((CommandNotificationEvent) event).getMsg());
        }
        return commands;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
