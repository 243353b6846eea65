package listeners;

import cn.jpush.im.android.api.event.ContactNotifyEvent;

/**
 * A screen hearing friend invitations and their answers (MyApp hands them on).
 */
public interface ContactNotifyListener {
    void onContactNotify(ContactNotifyEvent event);
}
