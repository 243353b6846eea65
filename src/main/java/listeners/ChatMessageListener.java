package listeners;

import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.MessageEvent;

/**
 * A chat screen hearing IM messages and transparent commands (MyApp hands them on).
 */
public interface ChatMessageListener {
    void onMessageEvent(MessageEvent event);

    void onCommandNotification(CommandNotificationEvent event);
}
