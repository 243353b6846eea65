// Stand-in for the JPush SDK's CustomMessage (the SDK is not served): a custom (pass-through) push
// message; message is its text.
package cn.jpush.android.api;

public class CustomMessage {

    public String message;

    public CustomMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "'}";
    }
}
