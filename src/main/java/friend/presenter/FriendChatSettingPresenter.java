/*
 * Acts on one IM conversation from its settings screen. Clearing answers at once with 0 or -1 from
 * the local delete. Deleting a friend waits for the server and passes its code and message on.
 */
package friend.presenter;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import mvp.BaseModule;
import mvp.BasePresenter;
import presenter.ImResp;
import friend.view.FriendChatSettingView;

/**
 * Clears a conversation's messages, or ends the friendship and drops the conversation.
 */
public class FriendChatSettingPresenter extends BasePresenter<FriendChatSettingView, BaseModule> {

    public FriendChatSettingPresenter(FriendChatSettingView view) {
        super(view);
    }

    public void clearHistory(Conversation conversation) {
        boolean cleared = conversation.deleteAllMessage();
        // The boolean from deleteAllMessage becomes the code: true gives 0, false gives -1.
        view.onHistoryCleared(ImResp.of(cleared ? 0 : -1, null, null));
    }

    public void deleteFriend(String account) {
        Conversation conversation = Conversation.createSingleConversation(account);
        // No conversation for the account means no target to unfriend, so -1 is answered without
        // any request.
        if (conversation == null) {
            view.onFriendDeleted(ImResp.of(-1, null, null));
            return;
        }
        ((UserInfo) conversation.getTargetInfo()).removeFromFriendList(new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                // The conversation is dropped only once the friendship is gone, and even if the
                // screen has closed; the view is told only while attached.
                if (code == 0) JMessageClient.deleteSingleConversation(account);
                if (isAttached()) view.onFriendDeleted(ImResp.of(code, message, null));
            }
        });
    }
}
