/*
 * Shows the friend tab: a pull-to-refresh list of chat conversations plus a badge counting pending
 * friend invites. The presenter fetches conversations, and onConversationsLoaded either replaces
 * or appends to one shared list, based on pageState. The recycler view and the adapter both hold
 * that same list. Contact events from the app-wide listener and event bus messages trigger a
 * reload or a badge update. A row click opens the chat screen with request code 7, and that screen
 * can hand back the row index so the row is removed here.
 */
package com.belnofen.tais.ui.tab;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.R;
import com.belnofen.tais.ui.MyApp;
import com.belnofen.tais.ui.friend.FriendAddActivity;
import com.belnofen.tais.ui.friend.FriendChatActivity;
import com.belnofen.tais.ui.friend.FriendInviteActivity;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.FriendInviteStore;
import app.AppUtils;

import contract.FriendConversationView;

import listeners.ContactNotifyListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import listener.SafeClickListener;

import loading.LoadingHelper;

import presenter.FriendConversationPresenter;

import base.AppContext;

import util.ToastUtil;

/**
 * Serves as the presenter's view callback and as a contact listener, registered on MyApp.instance
 * in initViews and removed in onDestroyView.
 */
public class TabItemFriendFragment extends MVPBaseFragment<FriendConversationPresenter> implements FriendConversationView, ContactNotifyListener {
    private TextView newFriendCountView;
    private MyRecyclerView<Conversation> conversationView;
    /**
     * The recycler view (through setDataList) and the adapter share this one list instance. It is
     * only changed in place with clear, addAll and remove, never reassigned, so both keep seeing
     * the current rows.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private MyRecyclerAdapter<Conversation> conversationAdapter;
    /**
     * Created in initViews before the adapter is set, so it exists when rows are bound; it formats
     * the latest message time as 24-hour hours and minutes, e.g. 14:05.
     */
    private SimpleDateFormat timeFormat = null;

    /**
     * No page argument is passed; onConversationsLoaded reads pageState to decide whether to clear
     * the list before adding results.
     */
    private void loadConversations() {
        presenter.fetchConversations();
    }


    /**
     * Once the inherited pageState has reached pageStyle, it only shows a toast and stops both
     * spinners. Otherwise it advances the page and fetches, e.g. pageState 1 with pageStyle 3
     * becomes 2.
     */
    private void loadMoreConversations() {
        if (pageState >= pageStyle) {
            ToastUtil.showToast(R.string.load_complete);
            conversationView.loadMoreComplete();
            conversationView.refreshComplete();
        } else {
            pageState++;
            loadConversations();
        }
    }


    /**
     * Resetting pageState to 1 before loading makes onConversationsLoaded clear the list instead
     * of appending; the invite badge is recounted at the same time.
     */
    private void refreshConversations() {
        pageState = 1;
        updateNewFriendBadge();
        loadConversations();
    }

    /**
     * The badge shows the size of the stored invite set, so repeated invites from one user name
     * count once; an empty set hides the badge with GONE.
     */
    private void updateNewFriendBadge() {
        Set<String> invites = FriendInviteStore.getInvites();
        if (!invites.isEmpty()) {
            newFriendCountView.setVisibility(View.VISIBLE);
            newFriendCountView.setText(String.valueOf(invites.size()));
        } else {
            newFriendCountView.setVisibility(View.GONE);
        }
    }

    public static TabItemFriendFragment newInstance() {
        return new TabItemFriendFragment();
    }

    /**
     * Builds the one-line preview under a conversation. Voice gives the formatted duration and
     * image gives a fixed marker. Text is shown as it is, or, for control strings starting with
     * //, turned into a localized label in brackets. Any other content type gives an empty string.
     */
    private String getMessageSummary(Message message) {
        switch (message.getContentType()) {
            case voice:
                VoiceContent voiceContent = (VoiceContent) message.getContent();
                return AppUtils.formatTime(voiceContent.getDuration()
                );
            case image:
                return "[img]";
            case text:
                TextContent textContent = (TextContent) message.getContent();
                String text = textContent.getText();
                // A null text yields an empty preview rather than reaching the string switch
                // below, which would throw on null.
                if ( text == null)
                    return "";
                // Received texts are checked against receiver-side labels first; if none matches,
                // break drops to the sender-side checks below, which return a plain received text
                // unchanged. Any direction other than send or receive returns the raw text.
                switch (message.getDirect()) {
                    case receive:
                        switch (text) {
                            case "//request_tele_stop":
                                return "[" + getString(R.string.opposite_remote_recreation_with_you) + "]";
                            case "//request_tele_accept":
                                return "[" + getString(R.string.opposite_accept_remote_control) + "]";
                            case "//request_tele_ctrl":
                                return "[" + getString(R.string.receive_opposite_remote_control) + "]";
                            case "//request_tele_invalid":
                                return "";
                        }
                        // Prefix checks catch control strings that carry a suffix, e.g. a received
                        // "//tele_data_42" maps to the received-wave label.
                        if (text.startsWith("//tele_Vibrate_")) {
                            return "[" + getString(R.string.opposite_remote_recreation_with_you) + "]";
                        }
                        if (text.startsWith("//tele_data_")) {
                            return "[" + getString(R.string.receive_one_wave_data) + "]";
                        }
                        break;
                    case send:
                        break;
                    default:
                        return text;
                }
                // These labels are worded from the sender's side, e.g. a sent
                // "//request_tele_ctrl" shows the invite label.
                switch (text) {
                    case "//request_tele_stop":
                        return "[" + getString(R.string.remote_recreation_with_opposite) + "]";
                    case "//request_tele_accept":
                    case "//tele_data_":
                        return "[" + getString(R.string.accept_opposite_remote_control) + "]";
                    case "//request_tele_ctrl":
                        return "[" + getString(R.string.invite_opposite_remote_control) + "]";
                    case "//request_tele_invalid":
                        return "";
                }
                if (text.startsWith("//tele_Vibrate_")) {
                    return "[" + getString(R.string.remote_recreation_with_opposite) + "]";
                }
                // A sent "//tele_data_42" matches no exact case above and reaches this prefix
                // check, showing the sent-wave label.
                if (text.startsWith("//tele_data_")) {
                    return "[" + getString(R.string.send_one_wave_data) + "]";
                }
                return text;
            default:
                return "";
        }
    }

    /**
     * Each row casts the conversation's target to UserInfo, so it relies on every conversation in
     * the list having a UserInfo target.
     */
    private void initConversationAdapter() {
        conversationAdapter = new MyRecyclerAdapter<Conversation>(getContext(), R.layout._item_fragment_tab_item_friend_list, conversations) {
            @Override
            public void convert(AdapterViewHolder helper, Conversation item, int position) {
                UserInfo userInfo = (UserInfo) item.getTargetInfo();

                helper.setText2(R.id.tvUsername, userInfo.getNickname());
                Message message = item.getLatestMessage();

                // With no latest message, the preview and time views are hidden rather than left
                // showing values from a recycled row.
                if (message != null) {
                    helper.setText2(R.id.tvContent, getMessageSummary(message));

                    helper.setText2(R.id.tvTime, timeFormat.format(message.getCreateTime()));

                    helper.setVisible(R.id.tvContent, true);
                    helper.setVisible(R.id.tvTime, true);
                } else {
                    helper.setVisible(R.id.tvContent, false);
                    helper.setVisible(R.id.tvTime, false);
                }
            }
        };
        conversationAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // the list has a header row, so item positions are shifted by one
                int realPosition = position - 1;
                Conversation item = conversations.get(realPosition);
                UserInfo userInfo = (UserInfo) item.getTargetInfo();

                Intent intent = new Intent(getContext(), FriendChatActivity.class);
                intent.putExtra("_ACCOUNT", userInfo.getUserName());
                intent.putExtra("_NICKNAME", userInfo.getNickname());
                // The index goes to the chat screen so that it can return it to onActivityResult
                // for removal; request code 7 is matched there.
                intent.putExtra("_HANDLE_POSITION", realPosition);
                startActivityForResult(intent, 7);
            }
        });
    }


    @Override
    protected void initListeners() {
        // Triggers the first load with pageState reset to 1 and fills in the invite badge.
        refreshConversations();
    }

    @Override
    public void onConversationsLoaded(MdlBaseHttpResp<List<Conversation>> conversationBaseHttpResp) {
        // Both spinners are stopped before any check, so a null or failed response does not leave
        // them running.
        conversationView.refreshComplete();
        conversationView.loadMoreComplete();
        if (conversationBaseHttpResp == null) return;
        // Only a Code of 0 changes the list; any other code leaves the current rows as they are.
        if (conversationBaseHttpResp.Code == 0) {
            // Page 1 replaces the list and later pages append, e.g. a page-2 response adds its
            // results after the existing rows.
            if (pageState == 1) {
                conversations.clear();
            }

            if (conversationBaseHttpResp.Data != null && !conversationBaseHttpResp.Data.isEmpty()) {
                conversations.addAll(conversationBaseHttpResp.Data);
            }
            // The adapter is notified even when no data came back, so a cleared first page shows
            // as empty.
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                switch (resultCode) {
                    case 4130:
                        // Takes the index that the click handler sent to the chat screen and
                        // removes that conversation. The recycler view then receives the same list
                        // to update its rows.
                        int position = data.getIntExtra("_HANDLE_POSITION", -1);
                        conversations.remove(position);
                        conversationView.onItemRemoved(conversations, position);
                        break;
                }
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the view and then clearing the reference keeps later code from touching a
        // destroyed view; removing the listener pairs with addContactListener in initViews.
        if (conversationView != null) {
            conversationView.destroy();
            conversationView = null;
        }


        if (MyApp.instance != null) {
            MyApp.instance.removeContactListener(this);
        }
    }

    @Override
    public void onEventBusMessage(MdlEventBus busMessage) {
        super.onEventBusMessage(busMessage);

        // Event type 32772 reloads from page 1 and 32776 only recounts the badge; the base class
        // handles the message first, and other types are ignored here.
        switch (busMessage.eventType) {
            case 32772:
                refreshConversations();
                break;
            case 32776:
                updateNewFriendBadge();
                break;

        }
    }

    @Override
    protected void initViews(View rootView) {
        timeFormat = new SimpleDateFormat("HH:mm");

        conversationView = (MyRecyclerView<Conversation>) findViewById(R.id.recyclerView);
        // Hands the view the same list instance that the adapter and onItemRemoved use.
        conversationView.setDataList(conversations);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        conversationView.setLayoutManager(linearLayoutManager);
        initConversationAdapter();
        conversationView.setAdapter(conversationAdapter);

        conversationView.setLoadingMoreEnabled(true);
        conversationView.setPullRefreshEnabled(true);
        conversationView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                refreshConversations();
            }

            @Override
            public void onLoadMore() {
                loadMoreConversations();
            }
        });

        newFriendCountView = (TextView) findViewById(R.id.tvNewFriendCount);


        // Pairs with removeContactListener in onDestroyView; onContactNotify receives the events.
        if (MyApp.instance != null) {
            MyApp.instance.addContactListener(this);
        }

        // The label, the count and the arrow all open the invite list through the same listener
        // class.
        findViewById(R.id.tvNewFriendLabel).setOnClickListener(new FriendInviteClickListener());
        findViewById(R.id.tvNewFriendCount).setOnClickListener(new FriendInviteClickListener());
        findViewById(R.id.ivArrowRight).setOnClickListener(new FriendInviteClickListener());

        findViewById(R.id.tvAdd).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // While offlineControl is set, adding a friend is blocked with a toast.
                if ( AppContext.instance.offlineControl){
                    ToastUtil.showToast(R.string.offline_no_add_friend);
                }else {
                    startActivity(new Intent(getContext(), FriendAddActivity.class));
                }
            }
        });
    }

    @Override
    protected FriendConversationPresenter createPresenter() {
        return new FriendConversationPresenter(this);
    }

    @Override
    public void onContactNotify(ContactNotifyEvent event) {
        String reason = event.getReason();
        String fromUsername = event.getFromUsername();
        String appkey = event.getfromUserAppKey();

        // A received invite is stored and counted on the badge. An accepted invite or a deletion
        // reloads conversations at the current pageState, and a declined invite is only logged.
        switch (event.getType()) {
            case invite_received://收到好友邀请
                ToastUtil.logDebug("FriendFragment 收到好友邀请");
                FriendInviteStore.addInvite(fromUsername);
                ToastUtil.showToast(fromUsername + getString(R.string.apply_add_friend));
                updateNewFriendBadge();
                break;
            case invite_accepted://对方接收了你的好友邀请
                ToastUtil.logDebug("FriendFragment 对方接收了你的好友邀请");
                ToastUtil.showToast(fromUsername + getString(R.string.friend_already));
                loadConversations();
                break;
            case invite_declined://对方拒绝了你的好友邀请
                ToastUtil.logDebug("FriendFragment 对方拒绝了你的好友邀请");
                break;
            case contact_deleted://对方将你从好友中删除;
                ToastUtil.logDebug("FriendFragment 对方将你从好友中删除");
                ToastUtil.showToast(fromUsername + getString(R.string.friend_have_removed));
                loadConversations();
                break;

        }
    }

    @Override
    public void registerBus() {
        // Event bus registration goes through LoadingHelper, paired with unregisterBus.
        LoadingHelper.register(this);
    }

    @Override
    public void unregisterBus() {
        LoadingHelper.unregister(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_friend;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }


    /**
     * Shared by the three invite-entry views; it applies the same offlineControl guard as the add
     * button but opens the invite list instead.
     */
    private class FriendInviteClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            if ( AppContext.instance.offlineControl){
                ToastUtil.showToast(R.string.offline_no_add_friend);
            }else {
                startActivity(new Intent(getContext(), FriendInviteActivity.class));
            }
        }
    }
}
