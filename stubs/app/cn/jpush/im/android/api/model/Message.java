// Stand-in for the JMessage SDK's Message (the SDK is not served): one message of a single
// conversation, as this user's copy holds it (the sender and the receiver each keep their own,
// with ids of their own conversation).
package cn.jpush.im.android.api.model;

import com.google.gson.Gson;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

/**
 * Holds one side's copy of a message, with only the status and the two callbacks changeable after
 * construction; status is volatile so a change made on the main looper is seen by other threads,
 * and toJson serializes it with Gson, which skips the transient callback fields.
 */
public class Message {

    private final int id;
    private final String targetId;
    private final MessageContent content;
    private final MessageDirect direct;
    private volatile MessageStatus status;
    private final UserInfo fromUser;
    private final long createTime;
    private transient BasicCallback sendCompleteCallback;
    private transient ProgressUpdateCallback downloadProgressCallback;

    public Message(int id, String targetId, MessageContent content, MessageDirect direct, MessageStatus status,
                   UserInfo fromUser, long createTime) {
        this.id = id;
        this.targetId = targetId;
        this.content = content;
        this.direct = direct;
        this.status = status;
        this.fromUser = fromUser;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    /** The user name of the conversation's other side. */
    public String getTargetID() {
        return targetId;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /** In ms. */
    public long getCreateTime() {
        return createTime;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return sendCompleteCallback;
    }

    public void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback) {
        downloadProgressCallback = callback;
    }

    public ProgressUpdateCallback getOnContentDownloadProgressCallback() {
        return downloadProgressCallback;
    }

    public boolean isContentDownloadProgressCallbackExists() {
        return downloadProgressCallback != null;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
