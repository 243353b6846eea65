// Stand-in for the JMessage SDK's cn.jpush.im.api.BasicCallback (the SDK is not served): the
// answer of an IM call, code 0 on success.
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
