// Stand-in for the JMessage SDK's MessageDirect (the SDK is not served): a message sent by this
// user or received by it.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
