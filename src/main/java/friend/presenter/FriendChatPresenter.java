/*
 * Turns a JMessage conversation into answers for the chat list. History is read at once. Each text
 * or picture message is created, shown with Code SENDING at the caller's index, then sent with a
 * callback that answers again with Code 0 at the same index. resendText and resendImage skip the
 * creation and the first answer, so a failed row can be retried in place. Texts answer through
 * onTextSendResult, pictures through onPushMessageResult.
 */
package friend.presenter;

import com.belnofen.tais.entity.MdlJPushImMessage;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;
import mvp.BaseModule;
import mvp.BasePresenter;
import presenter.ImResp;
import friend.view.FriendChatView;
import util.ToastUtil;

/**
 * A conversation's history, and text and picture messages sent into it: each new message is
 * answered twice, once to show it (666666) and once when sent or failed (0).
 */
public class FriendChatPresenter extends BasePresenter<FriendChatView, BaseModule> {

    /** The answer code that shows a message being sent. */
    public static final int SENDING = 666666;

    public FriendChatPresenter(FriendChatView view) {
        super(view);
    }

    public void loadHistory(Conversation conversation) {
        // History is read synchronously from the local conversation and always answered with Code
        // 0.
        view.onHistoryLoaded(ImResp.of(0, null, conversation.getAllMessage()));
    }

    public void sendText(Conversation conversation, String text, int index) {
        Message message = conversation.createSendTextMessage(text);
        // The view gets the message before it is sent, so its row appears at once in a sending
        // state; the same index comes back in the send callback.
        view.onTextSendResult(ImResp.of(SENDING, null, new MdlJPushImMessage(index, message)));
        resendText(message, index);
    }

    public void resendText(Message message, int position) {
        send(message, position, false);
    }

    public void sendImage(Conversation conversation, File file, int index) {
        Message message;
        try {
            message = conversation.createSendImageMessage(file);
        } catch (FileNotFoundException e) {
            // A missing file ends the send quietly: no message is created and the view gets no
            // answer at all.
            ToastUtil.logDebug("no picture to send: %s", file);
            return;
        }
        view.onPushMessageResult(ImResp.of(SENDING, null, new MdlJPushImMessage(index, message)));
        resendImage(message, index);
    }

    public void resendImage(Message message, int position) {
        send(message, position, true);
    }

    private void send(Message message, int position, boolean image) {
        // The callback is set before sendMessage so the completion reaches it; position and image
        // are captured so the answer goes to the same row and view method that first showed it.
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                // A screen closed while the message was sending gets no call.
                if (!isAttached()) return;
                // Code 0 here means "replace the row": the row shows the message's own status.
                if (image) {
                    view.onPushMessageResult(ImResp.of(0, msg, new MdlJPushImMessage(position, message)));
                } else {
                    view.onTextSendResult(ImResp.of(0, msg, new MdlJPushImMessage(position, message)));
                }
            }
        });
        JMessageClient.sendMessage(message);
    }
}
