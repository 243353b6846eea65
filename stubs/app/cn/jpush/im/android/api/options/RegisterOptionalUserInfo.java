// Stand-in for the JMessage SDK's RegisterOptionalUserInfo (the SDK is not served): the profile
// given with a new IM account.
package cn.jpush.im.android.api.options;

public class RegisterOptionalUserInfo {

    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
