// Stand-in for the JMessage IM service (Jiguang's IM server, not reachable here): the server half
// of the in-process IM replacement. It keeps the accounts, friends and friend invitations, each
// user's single conversations with their messages, the pictures sent, and which device is logged
// in as whom; it passes messages, transparent commands and contact notices between users.
// Each device is a Session: the app's JMessageClient holds one for the app's user, and a test or
// the start run acts as another user through a Session of its own.
package cn.jpush.im.android.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

public final class ImServer {

    public static final int OK = 0;
    public static final int USER_NOT_EXIST = 801003;
    public static final int WRONG_PASSWORD = 801004;
    public static final int USER_EXISTS = 898001;
    /** The stand-in's codes for an empty user name or password, and for a call that needs a login. */
    public static final int INVALID_PARAM = 871301;
    public static final int NOT_LOGGED_IN = 871300;
    /** The stand-in's codes: an invitation to a friend; an answer to no invitation; not friends; a file that can't be read. */
    public static final int ALREADY_FRIEND = 871302;
    public static final int NO_INVITATION = 871303;
    public static final int NOT_FRIEND = 871304;
    public static final int FILE_ERROR = 871305;
    /** The app key the stand-in gives every user (the app passes it back in contact calls). */
    public static final String APP_KEY = "standin";

    private static final ImServer instance = new ImServer();

    /** What a device receives from the server (events of cn.jpush.im.android.api.event). */
    public interface Listener {
        void onEvent(Object event);
    }

    private static class Account {
        final String password;
        String nickname;
        final Set<String> friends = new LinkedHashSet<>();
        /** Who invited this user and is not answered yet. */
        final Set<String> invitedBy = new LinkedHashSet<>();
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        /** Contact notices that came while the user was logged out, given at the next login. */
        final List<Object> pendingNotices = new ArrayList<>();

        Account(String password, String nickname) {
            this.password = password;
            this.nickname = nickname;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> online = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private File filesDir = new File(System.getProperty("java.io.tmpdir"), "im-standin");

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
            case ALREADY_FRIEND:
                return "already is friend";
            case NO_INVITATION:
                return "no invitation from this user";
            case NOT_FRIEND:
                return "not friend";
            case FILE_ERROR:
                return "file not readable";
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

    /** A user's profile; null when no such user. */
    public synchronized UserInfo userInfo(String userName) {
        Account account = accounts.get(userName);
        return account == null ? null : new UserInfo(userName, account.nickname);
    }

    /** Where the devices keep received pictures (one folder per user below it). */
    public synchronized void setFilesDir(File dir) {
        filesDir = dir;
    }

    /** The bytes of a picture sent through the server; null when unknown. */
    public synchronized byte[] media(String mediaId) {
        return media.get(mediaId);
    }

    private static long latestTime(Conversation conversation) {
        Message latest = conversation.getLatestMessage();
        return latest == null ? 0 : latest.getCreateTime();
    }

    /** A new device, not logged in yet; what the server sends it goes to the listener. */
    public Session connect(Listener listener) {
        return new Session(listener);
    }

    /** Hands the event to the user's device, or keeps a contact notice until the next login. */
    private void notify(String userName, Object event) {
        Session session;
        synchronized (this) {
            session = online.get(userName);
            if (session == null) {
                if (event instanceof ContactNotifyEvent) accounts.get(userName).pendingNotices.add(event);
                return;
            }
        }
        session.listener.onEvent(event);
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
            List<Object> notices;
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
                notices = new ArrayList<>(account.pendingNotices);
                account.pendingNotices.clear();
            }
            if (kicked != null) {
                kicked.listener.onEvent(new LoginStateChangeEvent(LoginStateChangeEvent.Reason.user_logout,
                        new UserInfo(name, accounts.get(name).nickname)));
            }
            for (Object notice : notices) {
                listener.onEvent(notice);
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

        // ---- contacts ----

        /** Asks another user to become a friend; that user gets invite_received. */
        public int invite(String target, String reason) {
            synchronized (ImServer.this) {
                int code = checkOther(target);
                if (code != OK) return code;
                if (accounts.get(userName).friends.contains(target)) return ALREADY_FRIEND;
                accounts.get(target).invitedBy.add(userName);
            }
            ImServer.this.notify(target, new ContactNotifyEvent(ContactNotifyEvent.Type.invite_received, userName, APP_KEY, reason));
            return OK;
        }

        /** Accepts an invitation: both are friends, the inviter gets invite_accepted. */
        public int accept(String inviter) {
            synchronized (ImServer.this) {
                int code = answer(inviter);
                if (code != OK) return code;
                accounts.get(userName).friends.add(inviter);
                accounts.get(inviter).friends.add(userName);
            }
            ImServer.this.notify(inviter, new ContactNotifyEvent(ContactNotifyEvent.Type.invite_accepted, userName, APP_KEY, ""));
            return OK;
        }

        /** Declines an invitation; the inviter gets invite_declined with the reason. */
        public int decline(String inviter, String reason) {
            synchronized (ImServer.this) {
                int code = answer(inviter);
                if (code != OK) return code;
            }
            ImServer.this.notify(inviter, new ContactNotifyEvent(ContactNotifyEvent.Type.invite_declined, userName, APP_KEY, reason));
            return OK;
        }

        /** Ends a friendship on both sides; the other user gets contact_deleted. */
        public int removeFriend(String friend) {
            synchronized (ImServer.this) {
                int code = checkOther(friend);
                if (code != OK) return code;
                if (!accounts.get(userName).friends.remove(friend)) return NOT_FRIEND;
                accounts.get(friend).friends.remove(userName);
            }
            ImServer.this.notify(friend, new ContactNotifyEvent(ContactNotifyEvent.Type.contact_deleted, userName, APP_KEY, ""));
            return OK;
        }

        /** The logged-in user's friends, in the order they became friends; empty when logged out. */
        public List<UserInfo> friends() {
            synchronized (ImServer.this) {
                List<UserInfo> list = new ArrayList<>();
                if (userName != null) {
                    for (String friend : accounts.get(userName).friends) list.add(userInfo(friend));
                }
                return list;
            }
        }

        private int checkOther(String other) {
            if (userName == null) return NOT_LOGGED_IN;
            if (other == null || other.equals(userName)) return INVALID_PARAM;
            return accounts.containsKey(other) ? OK : USER_NOT_EXIST;
        }

        private int answer(String inviter) {
            int code = checkOther(inviter);
            if (code != OK) return code;
            return accounts.get(userName).invitedBy.remove(inviter) ? OK : NO_INVITATION;
        }

        // ---- conversations and messages ----

        /** The logged-in user's conversation with this user; null when none. */
        public Conversation getConversation(String target) {
            synchronized (ImServer.this) {
                return userName == null ? null : accounts.get(userName).conversations.get(target);
            }
        }

        /** The conversation, made when missing; null when logged out or no such user. */
        public Conversation createConversation(String target) {
            synchronized (ImServer.this) {
                if (checkOther(target) != OK) return null;
                return conversationOf(userName, target);
            }
        }

        public boolean deleteConversation(String target) {
            synchronized (ImServer.this) {
                return userName != null && accounts.get(userName).conversations.remove(target) != null;
            }
        }

        /** The logged-in user's conversations, the latest message first (empty ones last). */
        public List<Conversation> conversations() {
            synchronized (ImServer.this) {
                List<Conversation> list = new ArrayList<>();
                if (userName != null) list.addAll(accounts.get(userName).conversations.values());
                list.sort(Comparator.comparingLong(ImServer::latestTime).reversed());
                return list;
            }
        }

        /**
         * Sends a message this user made in a conversation: the receiver's copy goes into its
         * conversation with this user (a picture is kept on the server, its thumbnail written for
         * the receiver) and the receiver's device gets a MessageEvent. Sets the message's status.
         */
        public int send(Message message) {
            Message copy;
            String target = message.getTargetID();
            synchronized (ImServer.this) {
                int code = checkOther(target);
                MessageContent content = message.getContent();
                if (code == OK && content instanceof ImageContent) {
                    content = upload((ImageContent) content, target);
                    if (content == null) code = FILE_ERROR;
                }
                if (code != OK) {
                    message.setStatus(MessageStatus.send_fail);
                    return code;
                }
                copy = conversationOf(target, userName).add(content, MessageDirect.receive, MessageStatus.receive_success,
                        userInfo(userName), message.getCreateTime());
                message.setStatus(MessageStatus.send_success);
            }
            ImServer.this.notify(target, new MessageEvent(copy));
            return OK;
        }

        /** A text message to another user, made and sent at once (for a peer acting in tests and the start run). */
        public Message sendText(String target, String text) {
            Message message = createConversation(target).createSendTextMessage(text);
            send(message);
            return message;
        }

        /** A picture message to another user, made and sent at once (for a peer acting). */
        public Message sendImage(String target, File picture) throws IOException {
            Message message = createConversation(target).createSendImageMessage(picture);
            send(message);
            return message;
        }

        /** A transparent command (not stored): the other user's device gets a CommandNotificationEvent. */
        public int sendCommand(String target, String text) {
            synchronized (ImServer.this) {
                int code = checkOther(target);
                if (code != OK) return code;
                if (!online.containsKey(target)) return OK;
            }
            ImServer.this.notify(target, new CommandNotificationEvent(text));
            return OK;
        }

        private Conversation conversationOf(String owner, String target) {
            return accounts.get(owner).conversations.computeIfAbsent(target, t -> new Conversation(owner, t));
        }

        /** Keeps the picture's bytes on the server and writes the receiver's thumbnail; null when unreadable. */
        private ImageContent upload(ImageContent content, String receiver) {
            try {
                byte[] bytes = Files.readAllBytes(new File(content.getLocalPath()).toPath());
                String mediaId = "img" + (media.size() + 1);
                media.put(mediaId, bytes);
                content.setMediaId(mediaId);
                File dir = new File(filesDir, receiver);
                dir.mkdirs();
                // The stand-in does not scale: the thumbnail is the picture itself.
                File thumbnail = new File(dir, "thumb_" + mediaId + ".jpg");
                try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                    out.write(bytes);
                }
                return new ImageContent(mediaId, thumbnail.getAbsolutePath());
            } catch (IOException e) {
                return null;
            }
        }
    }
}
