// Stand-in for the JMessage SDK's JMessageClient (the SDK is not served): the client half of the
// in-process IM replacement, for the app's user. It talks to ImServer through one Session. Answers
// and events reach the app on the main looper; events go to the public onEventMainThread(<event
// type>) methods of the registered receivers. Messages are sent a moment later on the main looper,
// as a network would answer.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    private static final String TAG = "JMessageClient";
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static final ImServer.Session session = ImServer.get().connect(new ImServer.Listener() {
        @Override
        public void onEvent(Object event) {
            post(() -> deliver(event));
        }
    });
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** The stand-in needs no set-up (no app key, no connection). */
    public static boolean init(Context context, boolean msgRoaming) {
        log("init " + context.getPackageName());
        ImServer.get().setFilesDir(new File(context.getCacheDir(), "jmessage"));
        return true;
    }

    /** The stand-in shows no notifications, so the flag changes nothing. */
    public static void setNotificationFlag(int flag) {
        log("notification flag " + flag);
    }

    public static void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    public static void register(String userName, String password, RegisterOptionalUserInfo info, BasicCallback callback) {
        int code = ImServer.get().register(userName, password, info == null ? null : info.getNickname());
        answer(callback, code, "register " + userName);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        answer(callback, session.login(userName, password), "login " + userName);
    }

    public static void logout() {
        log("logout");
        session.logout();
    }

    public static UserInfo getMyInfo() {
        return session.getMyInfo();
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        int code;
        switch (field) {
            case nickname:
                code = session.updateNickname(info.getNickname());
                break;
            default:
                throw new IllegalArgumentException(field.name());
        }
        answer(callback, code, "updateMyInfo " + field);
    }

    /** The device of the app's user (the stand-in's own: models reach the server through it). */
    public static ImServer.Session session() {
        return session;
    }

    /** Null when the app's user has no conversation with this user. */
    public static Conversation getSingleConversation(String userName) {
        return session.getConversation(userName);
    }

    public static boolean deleteSingleConversation(String userName) {
        return session.deleteConversation(userName);
    }

    /** The latest message first. */
    public static List<Conversation> getConversationList() {
        return session.conversations();
    }

    /** Sends a message made by a conversation; its status and send-complete callback follow. */
    public static void sendMessage(Message message) {
        message.setStatus(MessageStatus.send_going);
        post(() -> {
            int code = session.send(message);
            log("send message " + message.getId() + " -> " + code);
            BasicCallback callback = message.getOnSendCompleteCallback();
            if (callback != null) callback.gotResult(code, ImServer.message(code));
        });
    }

    /** A transparent command to another user (a CommandNotificationEvent there; not stored). */
    public static void sendSingleTransCommand(String userName, String appKey, String command, BasicCallback callback) {
        answer(callback, session.sendCommand(userName, command), "command to " + userName);
    }

    static void answer(BasicCallback callback, int code, String what) {
        log(what + " -> " + code);
        if (callback != null) post(() -> callback.gotResult(code, ImServer.message(code)));
    }

    static void post(Runnable job) {
        new Handler(Looper.getMainLooper()).post(job);
    }

    /** Calls each receiver's public onEventMainThread method that takes this event's type. */
    private static void deliver(Object event) {
        for (Object receiver : receivers) {
            for (Method method : receiver.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.getName().equals("onEventMainThread") && params.length == 1 && params[0].isInstance(event)) {
                    try {
                        method.invoke(receiver, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }

    private static void log(String text) {
        if (debugMode) {
            Log.d(TAG, text);
        }
    }
}
