// Stand-in for the JMessage SDK's UserInfo (the SDK is not served): an IM user's profile, a copy
// of what the IM stand-in server holds.
package cn.jpush.im.android.api.model;

import com.google.gson.Gson;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.api.BasicCallback;

public class UserInfo {

    /** The profile fields updateMyInfo can change. */
    public enum Field {
        nickname
    }

    private final String userName;
    private String nickname;

    public UserInfo(String userName, String nickname) {
        this.userName = userName;
        this.nickname = nickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** Ends the friendship of the app's user with this user; both sides lose it, this user is told. */
    public void removeFromFriendList(BasicCallback callback) {
        ContactManager.removeFromFriendList(userName, callback);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
