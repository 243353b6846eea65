/*
 * Asks the IM service for the friend list, then builds one single conversation per friend.
 * Conversations that exist keep the order getConversationList gives, and friends without one get a
 * new conversation appended.
 */
package presenter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import contract.FriendConversationView;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * The friend list as conversations: one single conversation per IM friend (made when missing),
 * those with the latest messages first.
 */
public class FriendConversationPresenter extends BasePresenter<FriendConversationView, BaseModule> {

    public FriendConversationPresenter(FriendConversationView view) {
        super(view);
    }

    public void fetchConversations() {
        ContactManager.getFriendList(new GetUserInfoListCallback() {
            @Override
            public void gotResult(int code, String message, List<UserInfo> friends) {
                if (!isAttached()) return;
                // Stays null when the friend list call fails, and the view then gets the failing
                // code with no list.
                List<Conversation> list = null;
                if (code == 0) {
                    // LinkedHashSet drops duplicate names and keeps the friend order for the
                    // conversations made later.
                    Set<String> names = new LinkedHashSet<>();
                    for (UserInfo friend : friends) names.add(friend.getUserName());
                    list = new ArrayList<>();
                    for (Conversation conversation : JMessageClient.getConversationList()) {
                        // remove is true only the first time a friend's name matches, so each
                        // friend appears once and conversations with non-friends are left out;
                        // e.g. friends a, b, c with conversations c, x, a give c, a, then a new
                        // one for b.
                        if (names.remove(conversation.getTargetId())) list.add(conversation);
                    }
                    for (String name : names) {
                        Conversation conversation = Conversation.createSingleConversation(name);
                        if (conversation != null) list.add(conversation);
                    }
                }
                view.onConversationsLoaded(ImResp.of(code, message, list));
            }
        });
    }
}
