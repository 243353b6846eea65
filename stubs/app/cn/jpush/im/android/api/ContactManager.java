// Stand-in for the JMessage SDK's ContactManager (the SDK is not served): friend invitations, their
// answers and the friend list of the app's user, through the IM stand-in server. Answers come on
// the main looper; the other user gets a ContactNotifyEvent.
package cn.jpush.im.android.api;

import java.util.List;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class ContactManager {

    public static void sendInvitationRequest(String targetUserName, String appKey, String reason, BasicCallback callback) {
        JMessageClient.answer(callback, JMessageClient.session().invite(targetUserName, reason), "invite " + targetUserName);
    }

    public static void acceptInvitation(String targetUserName, String appKey, BasicCallback callback) {
        JMessageClient.answer(callback, JMessageClient.session().accept(targetUserName), "accept " + targetUserName);
    }

    public static void declineInvitation(String targetUserName, String appKey, String reason, BasicCallback callback) {
        JMessageClient.answer(callback, JMessageClient.session().decline(targetUserName, reason), "decline " + targetUserName);
    }

    public static void getFriendList(GetUserInfoListCallback callback) {
        ImServer.Session session = JMessageClient.session();
        int code = session.getMyInfo() == null ? ImServer.NOT_LOGGED_IN : ImServer.OK;
        List<UserInfo> friends = session.friends();
        JMessageClient.post(() -> callback.gotResult(code, ImServer.message(code), friends));
    }

    /** What UserInfo.removeFromFriendList calls (the stand-in's bridge to the server). */
    public static void removeFromFriendList(String userName, BasicCallback callback) {
        JMessageClient.answer(callback, JMessageClient.session().removeFriend(userName), "remove friend " + userName);
    }
}
