package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

import cn.jpush.im.android.api.model.Conversation;
import mvp.BaseView;

/**
 * The friend tab: Data holds a conversation per friend, the latest message first.
 */
public interface FriendConversationView extends BaseView {

    void onConversationsLoaded(MdlBaseHttpResp<List<Conversation>> resp);

    void registerBus();

    void unregisterBus();
}
