// Stand-in for the JMessage SDK's Conversation (the SDK is not served): a single conversation of
// one user with another, held by the IM stand-in server for that user (both sides have their own).
package cn.jpush.im.android.api.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;

public class Conversation {

    private final String owner;
    private final String targetId;
    private final List<Message> messages = new ArrayList<>();
    private int nextId = 1;

    public Conversation(String owner, String targetId) {
        this.owner = owner;
        this.targetId = targetId;
    }

    /** The app user's conversation with this user, made when missing; null when logged out or no such user. */
    public static Conversation createSingleConversation(String userName) {
        return JMessageClient.session().createConversation(userName);
    }

    public String getTargetId() {
        return targetId;
    }

    /** The other user's profile (a UserInfo). */
    public Object getTargetInfo() {
        return ImServer.get().userInfo(targetId);
    }

    public synchronized Message getMessage(int id) {
        for (Message message : messages) {
            if (message.getId() == id) return message;
        }
        return null;
    }

    public synchronized boolean deleteMessage(int id) {
        return messages.remove(getMessage(id));
    }

    public synchronized boolean deleteAllMessage() {
        messages.clear();
        return true;
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public Message createSendTextMessage(String text) {
        return createSendMessage(new TextContent(text));
    }

    public Message createSendImageMessage(File file) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        return createSendMessage(new ImageContent(file));
    }

    /** A message of this user to send (JMessageClient.sendMessage), kept here from now on. */
    public Message createSendMessage(MessageContent content) {
        return add(content, MessageDirect.send, MessageStatus.created, ImServer.get().userInfo(owner), System.currentTimeMillis());
    }

    /** Stores a new message in this conversation. */
    public synchronized Message add(MessageContent content, MessageDirect direct, MessageStatus status,
                                    UserInfo from, long time) {
        Message message = new Message(nextId++, targetId, content, direct, status, from, time);
        messages.add(message);
        return message;
    }
}
