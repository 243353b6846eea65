// Stand-in for the JMessage IM service (Jiguang's IM server, not reachable here): the server half
// of the in-process IM replacement. It keeps the accounts and which device is logged in as whom.
// Each device is a Session: the app's JMessageClient holds one for the app's user, and a test or
// the start run acts as another user through a Session of its own.
package cn.jpush.im.android.api;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.UserInfo;

public final class ImServer {

    public static final int OK = 0;
    public static final int USER_NOT_EXIST = 801003;
    public static final int WRONG_PASSWORD = 801004;
    public static final int USER_EXISTS = 898001;
    /** The stand-in's codes for an empty user name or password, and for a call that needs a login. */
    public static final int INVALID_PARAM = 871301;
    public static final int NOT_LOGGED_IN = 871300;

    private static final ImServer instance = new ImServer();

    /** What a device receives from the server (events of cn.jpush.im.android.api.event). */
    public interface Listener {
        void onEvent(Object event);
    }

    private static class Account {
        final String password;
        String nickname;

        Account(String password, String nickname) {
            this.password = password;
            this.nickname = nickname;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> online = new HashMap<>();

    public static ImServer get() {
        return instance;
    }

    public static String message(int code) {
        switch (code) {
            case OK:
                return "Success";
            case USER_NOT_EXIST:
                return "user not exist";
            case WRONG_PASSWORD:
                return "invalid password";
            case USER_EXISTS:
                return "user exist";
            case INVALID_PARAM:
                return "invalid user name or password";
            case NOT_LOGGED_IN:
                return "user not logged in";
            default:
                return "error " + code;
        }
    }

    public synchronized int register(String userName, String password, String nickname) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            return INVALID_PARAM;
        }
        if (accounts.containsKey(userName)) {
            return USER_EXISTS;
        }
        accounts.put(userName, new Account(password, nickname));
        return OK;
    }

    /** A new device, not logged in yet; what the server sends it goes to the listener. */
    public Session connect(Listener listener) {
        return new Session(listener);
    }

    public final class Session {
        private final Listener listener;
        private String userName;

        private Session(Listener listener) {
            this.listener = listener;
        }

        /** Logs this device in; a device logged in as the same user before is logged out. */
        public int login(String name, String password) {
            Session kicked;
            synchronized (ImServer.this) {
                Account account = accounts.get(name);
                if (account == null) {
                    return USER_NOT_EXIST;
                }
                if (!account.password.equals(password)) {
                    return WRONG_PASSWORD;
                }
                logout();
                kicked = online.put(name, this);
                if (kicked != null) {
                    kicked.userName = null;
                }
                userName = name;
            }
            if (kicked != null) {
                kicked.listener.onEvent(new LoginStateChangeEvent(LoginStateChangeEvent.Reason.user_logout,
                        new UserInfo(name, accounts.get(name).nickname)));
            }
            return OK;
        }

        public void logout() {
            synchronized (ImServer.this) {
                if (userName != null && online.get(userName) == this) {
                    online.remove(userName);
                }
                userName = null;
            }
        }

        /** A copy of the logged-in user's profile; null when logged out. */
        public UserInfo getMyInfo() {
            synchronized (ImServer.this) {
                return userName == null ? null : new UserInfo(userName, accounts.get(userName).nickname);
            }
        }

        public int updateNickname(String nickname) {
            synchronized (ImServer.this) {
                if (userName == null) {
                    return NOT_LOGGED_IN;
                }
                accounts.get(userName).nickname = nickname;
                return OK;
            }
        }
    }
}
