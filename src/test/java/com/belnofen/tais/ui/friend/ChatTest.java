/*
 * Robolectric tests of friend chat: the friend tab, texts and pictures in both directions, remote
 * control of a toy through text commands beginning with "//", drawn waves sent and played back,
 * and the picture status ring. The Im object supplies the two accounts (me and peer), the peer's
 * session, the events the peer received and the commands it got. openChat starts
 * FriendChatActivity on the peer, and toy() brings up the BLE service with a StandInBleDevice
 * connected. Im.idle is called after every send or receive so delivery has happened before an
 * assertion reads views or the peer's lists.
 */
package com.belnofen.tais.ui.friend;

import static com.belnofen.tais.ui.friend.FriendsTest.picture;
import static com.belnofen.tais.ui.friend.FriendsTest.row;
import static com.belnofen.tais.ui.friend.Im.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.tais.MainLooper;
import com.belnofen.tais.R;
import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BleService;
import com.belnofen.tais.ui.BrowserViewPagerActivity;
import com.belnofen.tais.ui.tab.TabItemFriendFragment;
import com.belnofen.tais.view.MyCircleSeekBar;
import com.belnofen.tais.view.ShowWaveFormView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.FloatListCodec;
import app.ValidityCheckTask;
import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import picker.MediaPickerActivity;
import standin.ble.BleHost;
import standin.ble.StandInBleDevice;
import standin.media.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The chat is opened on the peer account via _ACCOUNT; idle() afterwards lets whatever the
     * setup posted run before a test reads the message list.
     */
    private static FriendChatActivity openChat(Im im) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class)
                .putExtra("_ACCOUNT", im.peer).putExtra("_NICKNAME", "Peer").putExtra("_HANDLE_POSITION", 0);
        FriendChatActivity chat = Robolectric.buildActivity(FriendChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    private static RecyclerView messages(Activity chat) {
        return chat.findViewById(R.id.recyclerView);
    }

    /**
     * Index 0 is the first message because row() reads adapter position index + 1.
     */
    private static String rowText(Activity chat, int index) {
        return ((TextView) row(messages(chat), index).findViewById(R.id.tvContent)).getText().toString();
    }

    /** The last message the peer received. */
    private static Message peerReceived(Im im) {
        // Walks from the newest end so the latest MessageEvent wins; contact notices and other
        // event types are skipped, and null comes back if the peer got no message.
        for (int i = im.peerEvents.size() - 1; i >= 0; i--) {
            if (im.peerEvents.get(i) instanceof MessageEvent) return ((MessageEvent) im.peerEvents.get(i)).getMessage();
        }
        return null;
    }

    private static String text(Message message) {
        // The cast means only text messages can be read this way.
        return ((TextContent) message.getContent()).getText();
    }


    /** The BLE service up and a stand-in toy connected to it. */
    private static StandInBleDevice toy() {
        // Order matters: the adapter is powered and the device is advertising before the service
        // is requested and run, and only then is BleService.instance asked to connect.
        BleHost.powerOn();
        StandInBleDevice toy = new StandInBleDevice("LVS-01", "C0:FF:EE:00:00:01").advertise();
        Context app = RuntimeEnvironment.getApplication();
        ContextCompat.startForegroundService(app, new Intent(app, Api18Service.class));
        BleHost.startRequestedServices();
        BleService.instance.connect(toy.getAddress());
        // Returns once the device reports its characteristic subscription, or fails after the five
        // seconds MainLooper.await allows.
        MainLooper.await(toy::isSubscribed);
        return toy;
    }

    @Test
    public void theFriendTabListsFriendsWithTheLatestMessageAndOpensTheChat() {
        // friends() makes the two accounts friends first, so the peer's "hi there" becomes the
        // latest message of the first row.
        Im im = new Im().friends();
        im.peerSession.sendText(im.me, "hi there");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TabItemFriendFragment.newInstance()).commitNow();
        idle();

        RecyclerView list = host.findViewById(R.id.recyclerView);
        View first = row(list, 0);
        // The shown name is "Peer" followed by only the digits of the peer account; for an account
        // "ab12c3" that would be "Peer123".
        assertEquals("Peer" + im.peer.replaceAll("\\D", ""), ((TextView) first.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals("hi there", ((TextView) first.findViewById(R.id.tvContent)).getText().toString());

        // A third account, named "third" plus my account, registers, logs in on its own session
        // and invites me; the new-friend badge must become visible.
        ImServer.Session third = ImServer.get().connect(event -> { });
        ImServer.get().register("third" + im.me, "pwd", "Third");
        third.login("third" + im.me, "pwd");
        third.invite(im.me, "");
        idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.tvNewFriendCount).getVisibility());

        first.performClick();
        // Tapping a row starts FriendChatActivity with that friend's account in _ACCOUNT.
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(FriendChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(im.peer, chat.getStringExtra("_ACCOUNT"));
    }

    @Test
    public void textsAndPicturesGoBothWaysAndAPictureOpensInTheBrowser() throws Exception {
        Im im = new Im().friends();
        FriendChatActivity chat = openChat(im);
        ((EditText) chat.findViewById(R.id.etContent)).setText("hello");
        // The typed "hello" must both reach the peer and appear as row 0 of this chat.
        chat.findViewById(R.id.tvSend).performClick();
        idle();
        assertEquals("hello", text(peerReceived(im)));
        assertEquals("hello", rowText(chat, 0));

        im.peerSession.sendText(im.me, "hi back");
        im.peerSession.sendImage(im.me, picture());
        idle();
        assertEquals("hi back", rowText(chat, 1));
        // Rows are "hello", "hi back" and then the picture, so row 2 holds the image view that is
        // clicked.
        row(messages(chat), 2).findViewById(R.id.sivContent).performClick();
        Intent browser = shadowOf(chat).getNextStartedActivity();
        assertEquals(BrowserViewPagerActivity.class.getName(), browser.getComponent().getClassName());
        // The browser gets one id, 3, the third message of the conversation, so the two texts are
        // left out of the picture list.
        assertEquals(Arrays.asList(3), browser.getIntegerArrayListExtra("_MSG_IDS"));

        // a picture through the picker: the system picker answers with a file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo button starts MediaPickerActivity for a result, and the picker in turn starts
        // a system pick for its own result.
        chat.findViewById(R.id.tvNavPhoto).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(chat).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        // Answers the system pick with a file URI, then forwards the picker's result code and
        // intent back to the chat, as the platform would.
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        shadowOf(chat).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        ImageContent sent = (ImageContent) peerReceived(im).getContent();
        // The image the peer received must point to a non-empty thumbnail file.
        assertTrue(new java.io.File(sent.getLocalThumbnailPath()).length() > 0);
    }

    @Test
    public void remoteControlOfTheFriendsToy() throws InterruptedException {
        Im im = new Im().friends();
        FriendChatActivity chat = openChat(im);
        // The remote button sends the request as an ordinary text message, which is why
        // peerReceived can read it.
        chat.findViewById(R.id.tvNavRemoteControl).performClick();
        idle();
        assertEquals("//request_tele_ctrl", text(peerReceived(im)));

        // Only after the peer's accept command does the remote panel appear.
        im.peerSession.sendCommand(im.me, "//request_tele_accept");
        idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.clRemoteContainer).getVisibility());
        // Levels are sent doubled with one decimal: 0.5 goes out as "//tele_Vibrate_1.0" and 0.8
        // as "//tele_Vibrate_1.6".
        chat.onGearChanged(0.5f);
        // a quick move is dropped by the rate limit; the gear still held is sent later
        chat.onGearChanged(0.8f);
        Thread.sleep(700); // the limit reads the wall clock
        chat.onGearChanged(0.8f);
        chat.findViewById(R.id.tvStopControl).performClick();
        idle();
        // Exactly one 0.8 command is listed, since the first 0.8 was dropped and only the repeat
        // after 700 ms passed; stop then sends "//request_tele_stop" and hides the panel.
        assertEquals(Arrays.asList("//tele_Vibrate_1.0", "//tele_Vibrate_1.6", "//request_tele_stop"), im.peerCommands());
        assertEquals(View.GONE, chat.findViewById(R.id.clRemoteContainer).getVisibility());

        // A second request answered with reject must show the reject_tele_request toast.
        chat.findViewById(R.id.tvNavRemoteControl).performClick();
        im.peerSession.sendCommand(im.me, "//request_tele_reject");
        idle();
        assertEquals(chat.getString(R.string.reject_tele_request), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFriendControlsThisToy() {
        // The toy is connected before the chat opens, so an incoming control request is offered in
        // a dialog rather than refused.
        StandInBleDevice toy = toy();
        MediaHost.install();
        Im im = new Im().friends();
        FriendChatActivity chat = openChat(im);
        im.peerSession.sendText(im.me, "//request_tele_ctrl");
        idle();
        Dialog invite = ShadowDialog.getLatestDialog();
        // Accepting replies to the peer with "//request_tele_accept" as its only command so far.
        invite.findViewById(R.id.tvAccept).performClick();
        idle();
        assertEquals(Arrays.asList("//request_tele_accept"), im.peerCommands());

        // A received level 1.5 reaches the toy as "Vibrate:15;", ten times the level; the stop
        // command sends "Vibrate:0;".
        im.peerSession.sendCommand(im.me, "//tele_Vibrate_1.5");
        idle();
        assertEquals("Vibrate:15;", toy.lastCommand());
        im.peerSession.sendCommand(im.me, "//request_tele_stop");
        idle();
        assertEquals("Vibrate:0;", toy.lastCommand());
        // Stopping also hides the end-remote button.
        assertEquals(View.GONE, chat.findViewById(R.id.ivEndRemote).getVisibility());

        // without a connected toy the request is answered with the no-toy notice
        BleService.instance.disconnect(toy.getAddress());
        // Waits until the disconnect has removed the device from the service's list before the
        // next request arrives.
        MainLooper.await(() -> BleService.instance.getDevices().isEmpty());
        im.peerSession.sendText(im.me, "//request_tele_ctrl");
        idle();
        // With no device left, the reply must be "//request_tele_invalid" as the peer's newest
        // command.
        assertEquals("//request_tele_invalid", im.peerCommands().get(im.peerCommands().size() - 1));
    }

    @Test
    public void theWaveCountsItsTimeAgainAfterARemoteSessionIsStoppedAndWhenShownAgain() {
        Im im = new Im().friends();
        // Runs two remote sessions on one chat: the first is stopped, then a second begins with a
        // touch on the hand pad, and the wave's counted duration must grow.
        FriendChatActivity chat = openChat(im);
        ShowWaveFormView wave = chat.findViewById(R.id.showWaveFormView);
        View pad = chat.findViewById(R.id.handPaintView);
        chat.findViewById(R.id.tvNavRemoteControl).performClick();
        im.peerSession.sendCommand(im.me, "//request_tele_accept");
        idle();
        chat.findViewById(R.id.tvStopControl).performClick();
        // A draw between the two sessions, while no session is running.
        wave.onDraw(new Canvas());
        chat.findViewById(R.id.tvNavRemoteControl).performClick();
        im.peerSession.sendCommand(im.me, "//request_tele_accept");
        idle();
        // A down event at the pad's centre, with down time and event time both 0, starts the
        // second session's input.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 2f, 0));
        wave.onDraw(new Canvas());
        // The duration must rise above zero again after the earlier stop.
        MainLooper.await(() -> wave.getDuration() > 0);

        // Detaching and reattaching the wave, then drawing, must make it count again: more than
        // 1000 ms beyond the value read right after reattaching.
        ViewGroup parent = (ViewGroup) wave.getParent();
        parent.removeView(wave);
        parent.addView(wave);
        int counted = wave.getDuration();
        wave.onDraw(new Canvas());
        MainLooper.await(() -> wave.getDuration() > counted + 1000);
        parent.removeView(wave);
    }

    @Test
    public void aPicturesStatusRingIsDrawnAtTheSizeItWasLastMeasuredTo() throws Exception {
        Im im = new Im().friends();
        FriendChatActivity chat = openChat(im);
        im.peerSession.sendImage(im.me, picture());
        idle();
        MyCircleSeekBar ring = row(messages(chat), 0).findViewById(R.id.msbStatus);
        // Measures with exact specs at 32 and then at 64, with no layout in between; the ring must
        // draw with the latest size, so the arc's oval is 64 wide.
        for (int size : new int[] {32, 64}) {
            ring.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        }
        Canvas canvas = new Canvas();
        ring.draw(canvas);
        assertEquals(64f, shadowOf(canvas).getDrawnArc(0).oval.width(), 0f);
    }

    @Test
    public void aWaveIsSentAndAReceivedWavePlaysOnTheToy() {
        StandInBleDevice toy = toy();
        Im im = new Im().friends();
        FriendChatActivity chat = openChat(im);
        // Encodes a two-level wave, 0.3 then 0.8, in the format the chat sends and plays.
        String wave = FloatListCodec.encode(Arrays.asList(0.3f, 0.8f));
        // The wave dialog's first option must open the drawing screen for a result with
        // _NEED_WAVE_DATA set.
        chat.findViewById(R.id.tvNavWave).performClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llOptions)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult toDraw = shadowOf(chat).getNextStartedActivityForResult();
        assertTrue(toDraw.intent.getBooleanExtra("_NEED_WAVE_DATA", false));
        // The drawing screen's result carries the encoded wave in _CONTENT, which the chat sends
        // as "//tele_data_" plus the encoding.
        shadowOf(chat).receiveResult(toDraw.intent, Activity.RESULT_OK, new Intent().putExtra("_CONTENT", wave));
        idle();
        assertEquals("//tele_data_" + wave, text(peerReceived(im)));

        // The peer sends the same wave back; it becomes row 1, after the one the chat sent.
        im.peerSession.sendText(im.me, "//tele_data_" + wave);
        idle();
        row(messages(chat), 1).findViewById(R.id.tvContent).performClick();
        // Tapping it plays the wave on the toy: 0.8 arrives as "Vibrate:8;" and 0.3 as
        // "Vibrate:3;", and playback ends with "Vibrate:0;".
        MainLooper.await(() -> toy.commands().contains("Vibrate:8;") && "Vibrate:0;".equals(toy.lastCommand()));
        assertTrue(toy.commands().contains("Vibrate:3;"));
    }

    @Test
    public void aWavePlayerStoppedBeforeItsFirstWaveStillPlaysTheNext() {
        StandInBleDevice toy = toy();
        // A ValidityCheckTask stopped before it ever played must still play the next wave: level
        // 0.5 reaches the toy as "Vibrate:5;".
        ValidityCheckTask player = new ValidityCheckTask();
        player.stop();
        player.check(FloatListCodec.encode(Arrays.asList(0.5f)));
        MainLooper.await(() -> toy.commands().contains("Vibrate:5;"));
        player.stop();
    }
}
