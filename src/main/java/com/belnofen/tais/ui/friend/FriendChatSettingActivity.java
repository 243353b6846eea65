/*
 * Settings screen for the chat with the account passed as _ACCOUNT. It resolves the same single
 * conversation the chat screen uses and offers two actions: clearing its history, or deleting the
 * friend after a confirmation dialog. Both go through the presenter, and on success the screen
 * finishes with a result code that tells the caller which action happened.
 */
package com.belnofen.tais.ui.friend;

import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;

import dialog.DeleteFriendDialog;

import friend.presenter.FriendChatSettingPresenter;

import friend.view.FriendChatSettingView;

import loading.LoadingHelper;

import util.ToastUtil;

public class FriendChatSettingActivity  extends MVPBaseActivity<FriendChatSettingPresenter> implements
        FriendChatSettingView {

    private String account;
    private Conversation conversation;

    /**
     * Reuses the stored conversation or creates one; if both fail, an error is shown and the
     * screen finishes.
     */
    @Override
    protected void initView() {
        showBackButton();
        account = getIntent().getStringExtra("_ACCOUNT");
        conversation = JMessageClient.getSingleConversation(account);
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(account);
        }
        if (conversation == null) {
            ToastUtil.show(R.string.create_chat_err);
            finish();
        }
    }


    private void showBackButton() {
        // The toolbar's left view is hidden unless this makes it visible.
        TextView tvBack = (TextView) findView(R.id.toolbarLeft);
        tvBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void registerEventBus() {
        LoadingHelper.register(this);
    }

    @Override
    public void unregisterEventBus() {
        LoadingHelper.unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_chat_setting;
    }

    @Override
    protected FriendChatSettingPresenter createPresenter() {
        return new FriendChatSettingPresenter(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.chat_setting;
    }

    @Override
    public void onHistoryCleared(MdlBaseHttpResp response) {
        // Any non-zero code leaves the screen open, with no message shown.
        if (response.Code == 0) {
            // 4129 tells the caller the history was cleared, and 4130 tells it the friend was
            // deleted. The caller has to check for these same numbers.
            setResult(4129);
            finish();
        }
    }

    public void clickClearMsgHistory(View view) {
        // Acts on the conversation resolved in initView.
        presenter.clearHistory(conversation);
    }

    public void clickDeleteFriend(View view) {
        // The delete request goes out only after the dialog is confirmed; its result comes back in
        // onFriendDeleted.
        new DeleteFriendDialog(this, new DeleteFriendDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.deleteFriend(account);
            }
        }).show();
    }

    @Override
    public void onFriendDeleted(MdlBaseHttpResp response) {
        // Same pattern as onHistoryCleared, but with the delete-friend result code.
        if (response.Code == 0) {
            setResult(4130);
            finish();
        }
    }
}
