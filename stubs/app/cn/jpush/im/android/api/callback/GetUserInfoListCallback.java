// Stand-in for the JMessage SDK's GetUserInfoListCallback (the SDK is not served): an answer that
// carries users (e.g. the friend list), code 0 on success, on the main looper.
package cn.jpush.im.android.api.callback;

import java.util.List;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoListCallback {

    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList);
}
