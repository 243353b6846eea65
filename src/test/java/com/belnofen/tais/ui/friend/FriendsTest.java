/*
 * Robolectric tests of friend management and picture browsing: invitations sent, listed and
 * accepted, history cleared and a friend deleted from chat settings, and BrowserViewPagerActivity
 * fetching, scaling and paging picture originals. The row and picture helpers are shared with
 * ChatTest. row lays a list out on a 1080 by 1920 area so its view holders exist, and picture
 * writes a PNG of a chosen size into the app cache through ImageIO. Each test drives the Im
 * accounts and calls idle() after a step before asserting.
 */
package com.belnofen.tais.ui.friend;

import static com.belnofen.tais.ui.friend.Im.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.BrowserViewPagerActivity;
import com.belnofen.tais.view.photoview.PhotoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.FriendInviteStore;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.model.Message;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    static View row(RecyclerView list, int index) {
        // Zero specs are UNSPECIFIED on both axes; the layout that follows creates the view
        // holders that findViewHolderForAdapterPosition looks up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Reads position index + 1, so index 0 is adapter position 1 and position 0 is never
        // returned; a position with no holder after layout gives null and the itemView access
        // throws.
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    static File picture() throws Exception {
        // 16 by 12 unless a test asks for a size.
        return picture(16, 12);
    }

    static File picture(int width, int height) throws Exception {
        // The nanoTime suffix keeps file names apart when one test writes several pictures.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void addFriendSendsAnInvitationAndTheAcceptMakesFriends() {
        // Without friends() the two accounts start as strangers, so entering the peer account and
        // submitting sends an invitation.
        Im im = new Im();
        FriendAddActivity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etAccount)).setText(im.peer);
        add.findViewById(R.id.toolbarRight).performClick();
        idle();

        // The add screen closes, and the peer's first event is the invitation from me.
        assertTrue(add.isFinishing());
        ContactNotifyEvent invite = (ContactNotifyEvent) im.peerEvents.get(0);
        assertEquals(ContactNotifyEvent.Type.invite_received, invite.getType());
        assertEquals(im.me, invite.getFromUsername());
        // The peer's accept returns 0, and afterwards each side lists the other as its first
        // friend.
        assertEquals(0, im.peerSession.accept(im.me));
        assertEquals(im.me, im.peerSession.friends().get(0).getUserName());
        assertEquals(im.peer, JMessageClient.session().friends().get(0).getUserName());

        // a second request to a friend is refused as such
        add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etAccount)).setText(im.peer);
        // A second request to an existing friend must leave the add screen open.
        add.findViewById(R.id.toolbarRight).performClick();
        idle();
        assertFalse(add.isFinishing());
    }

    @Test
    public void anInvitationIsListedAndAccepted() {
        Im im = new Im();
        FriendInviteActivity invites = Robolectric.buildActivity(FriendInviteActivity.class).setup().get();
        // The invitation arrives while the list screen is open, so it has to be stored and shown
        // without reopening.
        im.peerSession.invite(im.me, "hi");
        idle();

        assertTrue(FriendInviteStore.getInvites().contains(im.peer));
        RecyclerView list = invites.findViewById(R.id.recyclerView);
        View row = null;
        // The bound is the item count minus one because row() adds one; the last matching row is
        // kept, and if none matches row stays null and the click throws.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            if (im.peer.equals(((TextView) row(list, i).findViewById(R.id.tvUsername)).getText().toString())) row = row(list, i);
        }
        row.findViewById(R.id.tvAgree).performClick();
        idle();

        // Agreeing sends invite_accepted to the peer, makes them friends, drops the stored
        // invitation and closes the screen.
        assertEquals(ContactNotifyEvent.Type.invite_accepted, ((ContactNotifyEvent) im.peerEvents.get(0)).getType());
        assertEquals(im.me, im.peerSession.friends().get(0).getUserName());
        assertFalse(FriendInviteStore.getInvites().contains(im.peer));
        assertTrue(invites.isFinishing());
    }

    @Test
    public void settingsClearTheHistoryAndDeleteTheFriend() {
        // The peer's "hello" gives the conversation a latest message for the clear to remove.
        Im im = new Im().friends();
        im.peerSession.sendText(im.me, "hello");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendChatSettingActivity.class).putExtra("_ACCOUNT", im.peer);
        FriendChatSettingActivity settings = Robolectric.buildActivity(FriendChatSettingActivity.class, intent).setup().get();

        settings.findViewById(R.id.tvClearMsgHistory).performClick();
        // Clearing sets result code 4129 and leaves the conversation with no latest message.
        assertEquals(4129, shadowOf(settings).getResultCode());
        assertNull(JMessageClient.getSingleConversation(im.peer).getLatestMessage());

        // A fresh settings activity is built for the delete step.
        settings = Robolectric.buildActivity(FriendChatSettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.tvDeleteFriend).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The view with id r on the confirmation dialog confirms the delete.
        confirm.findViewById(R.id.r).performClick();
        idle();

        // The delete sets result code 4130, sends contact_deleted to the peer, empties its friend
        // list and removes the conversation.
        assertEquals(4130, shadowOf(settings).getResultCode());
        assertEquals(ContactNotifyEvent.Type.contact_deleted, ((ContactNotifyEvent) im.peerEvents.get(0)).getType());
        assertTrue(im.peerSession.friends().isEmpty());
        assertNull(JMessageClient.getSingleConversation(im.peer));
    }

    @Test
    public void theBrowserDownloadsAndShowsAReceivedPicture() throws Exception {
        Im im = new Im().friends();
        // A received 2000 by 1600 picture has no local original until something fetches it.
        im.peerSession.sendImage(im.me, picture(2000, 1600));
        Message received = JMessageClient.getSingleConversation(im.peer).getLatestMessage();
        assertNull(((ImageContent) received.getContent()).getLocalPath());

        // Opening the browser on that message's id, with it as the only page, starts the download.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserViewPagerActivity.class)
                .putExtra("_ACCOUNT", im.peer).putExtra("_MSG_ID", received.getId())
                .putIntegerArrayListExtra("_MSG_IDS", new ArrayList<>(Collections.singletonList(received.getId())));
        BrowserViewPagerActivity browser = Robolectric.buildActivity(BrowserViewPagerActivity.class, intent).setup().get();
        idle();

        String original = ((ImageContent) received.getContent()).getLocalPath();
        assertNotNull(original);
        assertTrue(new File(original).isFile());
        PhotoView page = browser.findViewById(R.id.img_browser_viewpager).findViewWithTag(0);
        assertTrue(page.getDrawable() instanceof BitmapDrawable);
        // a large picture is shown at 720 on its short side
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // The short side 1600 is scaled to 720, a factor of 0.45, so the long side 2000 becomes
        // 900.
        assertEquals(900, shown.getWidth());
        assertEquals(720, shown.getHeight());
    }

    @Test
    public void theBrowserPutsAnOriginalOnItsOwnPageAndTellsWhenItCannotBeHad() throws Exception {
        Im im = new Im().friends();
        File wide = picture(20, 10);
        // Four pictures alternate: sent 20 by 10, received 16 by 12, sent 20 by 10, received 16 by
        // 12; ids are collected in conversation order.
        JMessageClient.session().sendImage(im.peer, wide);
        im.peerSession.sendImage(im.me, picture());
        JMessageClient.session().sendImage(im.peer, wide);
        im.peerSession.sendImage(im.me, picture());
        ArrayList<Integer> ids = new ArrayList<>();
        for (Message message : JMessageClient.getSingleConversation(im.peer).getAllMessage()) ids.add(message.getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserViewPagerActivity.class)
                .putExtra("_ACCOUNT", im.peer).putExtra("_MSG_ID", ids.get(0)).putIntegerArrayListExtra("_MSG_IDS", ids);
        BrowserViewPagerActivity browser = Robolectric.buildActivity(BrowserViewPagerActivity.class, intent).setup().get();
        idle();
        ViewPager pager = browser.findViewById(R.id.img_browser_viewpager);

        // the received picture's original is fetched, and the user moves on before it is here
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        idle();
        Drawable shown = ((PhotoView) pager.findViewWithTag(2)).getDrawable();
        // Page 2 must keep the sent wide picture, ratio 20/10 = 2, not the received 16/12 one
        // arriving late.
        assertEquals(2f, (float) shown.getIntrinsicWidth() / shown.getIntrinsicHeight(), 0.01f);

        // the phone's picture folder is cleared: the next original cannot be stored
        File folder = new File(((ImageContent) JMessageClient.getSingleConversation(im.peer).getMessage(ids.get(3))
                .getContent()).getLocalThumbnailPath()).getParentFile();
        // Empties and removes the folder holding the last received picture's thumbnail, so its
        // original has nowhere to go.
        for (File file : folder.listFiles()) file.delete();
        folder.delete();
        pager.setCurrentItem(3);
        idle();
        // Opening page 3 must then show the original_image_lost toast.
        assertEquals(browser.getString(R.string.original_image_lost), ShadowToast.getTextOfLatestToast());
    }
}
