package friend.view;

import com.belnofen.tais.entity.MdlJPushImMessage;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

import cn.jpush.im.android.api.model.Message;
import mvp.BaseView;

/**
 * The chat's message list: Code 666666 with (index, message) appends a message being sent, Code 0
 * with (index, message) replaces it once sent or failed; history comes oldest first.
 */
public interface FriendChatView extends BaseView {

    void onPushMessageResult(MdlBaseHttpResp<MdlJPushImMessage> resp);

    void onIndexLoaded(MdlBaseHttpResp<Integer> resp);

    void onHistoryLoaded(MdlBaseHttpResp<List<Message>> resp);

    void onTextSendResult(MdlBaseHttpResp<MdlJPushImMessage> resp);

    void onIndexUpdated(MdlBaseHttpResp<Integer> resp);

    void registerEventBus();

    void unregisterEventBus();
}
