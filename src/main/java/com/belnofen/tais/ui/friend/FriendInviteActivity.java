/*
 * Shows the pending friend requests for the signed-in user and lets them accept or refuse each
 * one. The list view and its adapter share the single invitees list, which onInvitesLoaded fills
 * from the presenter. A refresh resets pageStyle to 1, so the list is replaced rather than
 * appended. Tapping Agree or Refuse stores the row's position in selectedPosition and calls the
 * presenter. The matching result callback then removes that name from FriendInviteStore and the
 * list, posts a bus event and finishes the activity. The activity registers for contact events
 * with MyApp in initView and unregisters in onDestroy, so a new incoming request is added to the
 * store and the list reloads.
 */
package com.belnofen.tais.ui.friend;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.FriendInviteStore;

import cn.jpush.im.android.api.event.ContactNotifyEvent;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.R;
import com.belnofen.tais.ui.MyApp;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import listeners.ContactNotifyListener;

import listener.SafeClickListener;

import friend.presenter.FriendInvitePresenter;

import friend.view.FriendInviteView;

import loading.LoadingHelper;

import util.ToastUtil;

import bus.EventBusHelper;

public class FriendInviteActivity extends MVPBaseActivity<FriendInvitePresenter> implements FriendInviteView,
        ContactNotifyListener {
    /**
     * Built in initAdapter over the same invitees list, so changes to invitees appear after
     * notifyDataSetChanged or onItemRemoved.
     */
    private MyRecyclerAdapter<String> inviteAdapter;
    private MyRecyclerView<String> inviteList;
    /**
     * One shared instance backs both the list view and the adapter, so it must be changed in place
     * and never reassigned.
     */
    private List<String> invitees = new ArrayList<>();

    @Override
    protected void initView() {
        showToolbarLeft();
        inviteList = (MyRecyclerView<String>) findView(R.id.recyclerView);
        inviteList.setDataList(invitees);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        inviteList.setLayoutManager(layoutManager);
        // initAdapter must run before setAdapter, since inviteAdapter is null until it does.
        initAdapter();
        inviteList.setAdapter(inviteAdapter);
        // Pull-to-refresh is on and load-more is off, so the onLoadMore branch stays idle while
        // these settings stand.
        inviteList.setPullRefreshEnabled(true);
        inviteList.setLoadingMoreEnabled(false);
        inviteList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Registers for contact events; the matching removal is in onDestroy, and a null
        // MyApp.instance skips both.
        if (MyApp.instance != null) {
            MyApp.instance.addContactListener(this);
        }
    }

    private void initAdapter() {
        inviteAdapter = new MyRecyclerAdapter<String>(FriendInviteActivity.this,
                R.layout._item_activity_invite_friend_list, invitees) {
            @Override
            public void convert(AdapterViewHolder helper, final String item, final int position) {
                helper.setText2(R.id.tvUsername, item);
                helper.setOnClickListener2(R.id.tvRefuse, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        selectedPosition = position;
                        presenter.refuseInvite(item);
                    }
                });
                helper.setOnClickListener2(R.id.tvAgree, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        selectedPosition = position;
                        presenter.acceptInvite(item);
                    }
                });
            }
        };
    }

    @Override
    protected void onFirstResume() {
        // The first load happens on first resume, not in initView.
        refreshData();
    }

    private void showToolbarLeft() {
        TextView tvLeft = (TextView) findView(R.id.toolbarLeft);
        tvLeft.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        presenter.loadInvites();
    }

    /**
     * Once pageStyle has reached pendingValue, both spinners stop and a complete toast shows;
     * otherwise one page is added and loaded, e.g. pageStyle 2 with pendingValue 3 becomes 3 and
     * requests again.
     */
    private void loadMore() {
        if (pageStyle >= pendingValue) {
            ToastUtil.showToast(R.string.load_complete);
            inviteList.loadMoreComplete();
            inviteList.refreshComplete();
        } else {
            pageStyle++;
            loadData();
        }
    }

    private void refreshData() {
        // Resetting to page 1 makes onInvitesLoaded clear the list before adding.
        pageStyle = 1;
        loadData();
    }

    /**
     * Position of the row whose Agree or Refuse was last tapped; it is -1 until then, and both
     * result handlers do nothing while it is negative.
     */
    private int selectedPosition = -1;

    // 拒绝好友
    @Override
    public void onRefuseResult(MdlBaseHttpResp<String> response) {
        if (response.Code == 0) {
            if (selectedPosition >= 0) {
                // The store entry is removed first because invitees.get needs the item still at
                // that index; removing from invitees first would read the next row or run past the
                // end.
                FriendInviteStore.removeInvite(invitees.get(selectedPosition));
                EventBusHelper.post(new MdlEventBus(32776));
                invitees.remove(selectedPosition);
                // onItemRemoved receives the list after it has already been shortened.
                inviteList.onItemRemoved(invitees, selectedPosition);
                finish();
            }
        }
    }

    // 获取好友请求列表
    @Override
    public void onInvitesLoaded(MdlBaseHttpResp<Set<String>> response) {
        // Both spinners are stopped before the code check, so a failed response still ends the
        // refresh.
        inviteList.refreshComplete();
        inviteList.loadMoreComplete();
        if (response.Code == 0) {
            // Page 1 replaces the list and later pages append. Data is a Set, so duplicates within
            // one response are already merged and rows follow the set's iteration order.
            if (pageStyle == 1) {
                invitees.clear();
            }
            if (!response.Data.isEmpty()) {
                invitees.addAll(response.Data);
            }
            inviteAdapter.notifyDataSetChanged();
        }
    }

    // 同意添加好友
    @Override
    public void onAcceptResult(MdlBaseHttpResp<String> response) {
        if (response.Code == 0) {
            if (selectedPosition >= 0) {
                FriendInviteStore.removeInvite(invitees.get(selectedPosition));
                // Same steps as refusing, but posts bus code 32772 instead of 32776.
                EventBusHelper.post(new MdlEventBus(32772));
                invitees.remove(selectedPosition);
                inviteList.onItemRemoved(invitees, selectedPosition);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inviteList != null) {
            // The list is released and nulled. Any contact event that arrives after this would
            // reach inviteList.refresh() on null, unless the listener has already been removed.
            inviteList.destroy();
            inviteList = null;
        }
        if (MyApp.instance != null) {
            MyApp.instance.removeContactListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_friend;
    }

    @Override
    protected FriendInvitePresenter createPresenter() {
        return new FriendInvitePresenter(this);
    }

    @Override
    public void onContactNotify(ContactNotifyEvent event) {
        String reason = event.getReason();
        String fromUserName = event.getFromUsername();
        String appkey = event.getfromUserAppKey();

        switch (event.getType()) {
            // A new incoming request is added to FriendInviteStore and the list is refreshed; the
            // other event types only log.
            case invite_received:
                // 收到好友邀请
                ToastUtil.debug("FriendInvite 收到好友邀请");
                FriendInviteStore.addInvite(fromUserName);
                ToastUtil.showToast(fromUserName + getString(R.string.apply_add_friend));
                inviteList.refresh();
                break;
            case invite_accepted:
                // 对方接收了你的好友邀请
                ToastUtil.debug("FriendInvite 对方接收了你的好友邀请");
                break;
            case invite_declined:
                // 对方拒绝了你的好友邀请
                ToastUtil.debug("FriendInvite 对方拒绝了你的好友邀请");
                break;
            case contact_deleted:
                // 对方将你从好友中删除
                ToastUtil.debug("FriendInvite 对方将你从好友中删除");
                break;
            default:
                break;
        }
    }

    /**
     * show loading dialog
     */
    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    /**
     * hide loading dialog
     */
    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }
}
