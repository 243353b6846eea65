/*
 * Sends remote-control messages over JMessage: the request as a text message in the given
 * conversation, every other signal as a transparent single command to an account through command.
 * The invite flag of command picks onInviteResult or onSendResult. A Runnable on the main handler
 * counts session seconds in a field that startRemoteControl resets and releaseRemote stops.
 */
package presenter;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;
import contract.FriendRemoteControlView;
import mvp.BaseModule;
import mvp.BasePresenter;
import util.MainHandler;

/**
 * Remote control between friends: the request travels as a text message of the conversation, the
 * answers, the gear values and the stop as transparent commands; a session timer counts seconds.
 */
public class FriendRemoteControlPresenter extends BasePresenter<FriendRemoteControlView, BaseModule> {

    private long seconds;
    /**
     * Re-posts itself every 1000 ms until releaseRemote removes it; after detach it keeps counting
     * but no longer updates the view.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (isAttached()) view.onDurationChanged(seconds);
            MainHandler.get().postDelayed(this, 1000);
        }
    };

    public FriendRemoteControlPresenter(FriendRemoteControlView view) {
        super(view);
    }

    public void sendRemoteRequest(Conversation conversation) {
        Message message = conversation.createSendTextMessage("//request_tele_ctrl");
        // The completion callback is attached before sendMessage, so it is in place when the send
        // finishes.
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                if (isAttached()) view.onRemoteResult(ImResp.of(code, msg, null));
            }
        });
        JMessageClient.sendMessage(message);
    }

    public void sendStopRequest(String account) {
        command(account, "//request_tele_stop", false);
    }

    public void sendGearValue(String account, String value) {
        // The gear value is appended to the command text; e.g. value 3 sends //tele_Vibrate_3.
        command(account, "//tele_Vibrate_" + value, false);
    }

    public void sendNoToysNotice(String account) {
        command(account, "//request_tele_invalid", true);
    }

    public void acceptInvite(String account) {
        command(account, "//request_tele_accept", true);
    }

    public void rejectInvite(String account) {
        command(account, "//request_tele_reject", true);
    }

    /** Starts the session timer at 0; the view gets each second. */
    public void startRemoteControl() {
        // Removing a pending tick first keeps a single chain running; two chains would add two
        // seconds every second.
        MainHandler.get().removeCallbacks(tick);
        seconds = 0;
        view.onDurationChanged(0);
        MainHandler.get().postDelayed(tick, 1000);
    }

    public void releaseRemote() {
        MainHandler.get().removeCallbacks(tick);
    }

    /** The screen may close. */
    public void notifyBack() {
        view.onFinishRequest(ImResp.of(0, null, null));
    }

    private void command(String account, String text, boolean invite) {
        JMessageClient.sendSingleTransCommand(account, null, text, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                if (!isAttached()) return;
                // Accept, reject and no-toys notices answer through onInviteResult; stop and gear
                // values answer through onSendResult.
                if (invite) {
                    view.onInviteResult(ImResp.of(code, msg, null));
                } else {
                    view.onSendResult(ImResp.of(code, msg, null));
                }
            }
        });
    }
}
