package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * The chat screen around the message list: remote-control requests and answers, the session's
 * duration, and the end of the screen (onFinishRequest).
 */
public interface FriendRemoteControlView extends BaseView {

    void showLoading();

    void hideLoading();

    void onFinishRequest(MdlBaseHttpResp resp);

    void onDurationChanged(long seconds);

    void onRemoteResult(MdlBaseHttpResp resp);

    void onInviteResult(MdlBaseHttpResp resp);

    void onChatResult(MdlBaseHttpResp resp);

    void onQueryResult(MdlBaseHttpResp resp);

    void onUploadResult(MdlBaseHttpResp resp);

    void onSendResult(MdlBaseHttpResp resp);
}
