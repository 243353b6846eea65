/*
 * Sends a friend invitation through the JMessage ContactManager and answers the view with the IM
 * code wrapped by ImResp.
 */
package presenter;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.api.BasicCallback;
import contract.FriendAddView;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * Sends an IM friend invitation to the account typed in.
 */
public class FriendAddPresenter extends BasePresenter<FriendAddView, BaseModule> {

    public FriendAddPresenter(FriendAddView view) {
        super(view);
    }

    public void addFriend(String account) {
        view.showLoading();
        ContactManager.sendInvitationRequest(account, null, "", new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                // The IM callback is not in requests, so detach cannot cancel it; this check drops
                // the answer once the view is gone.
                if (!isAttached()) return;
                view.hideLoading();
                view.onFriendAddResult(ImResp.of(code, message, account));
            }
        });
    }
}
