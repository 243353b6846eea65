// Stand-in for the JMessage SDK's CommandNotificationEvent (the SDK is not served): a transparent
// command from another user (not stored as a message).
package cn.jpush.im.android.api.event;

public class CommandNotificationEvent {

    private final String msg;

    public CommandNotificationEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
