package friend.view;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * Chat settings: the answers to clearing the history and deleting the friend (Code 0 done).
 */
public interface FriendChatSettingView extends BaseView {

    void onHistoryCleared(MdlBaseHttpResp resp);

    void onFriendDeleted(MdlBaseHttpResp resp);

    void registerEventBus();

    void unregisterEventBus();
}
