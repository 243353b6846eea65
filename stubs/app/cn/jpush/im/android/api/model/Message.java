// Stand-in for the JMessage SDK's Message (the SDK is not served): an IM message. Only what the
// account part needs; the chat part adds its members.
package cn.jpush.im.android.api.model;

import com.google.gson.Gson;

public class Message {

    public String toJson() {
        return new Gson().toJson(this);
    }
}
