/*
 * Lists the stored friend invitations and answers each one through JMessage contacts. Accept and
 * refuse show loading, wait for the server's callback, then hand back its code and message. The
 * inviter's account is returned as Data, so the view can find the row it belongs to.
 */
package friend.presenter;

import java.util.LinkedHashSet;

import app.FriendInviteStore;
import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.api.BasicCallback;
import friend.view.FriendInviteView;
import mvp.BaseModule;
import mvp.BasePresenter;
import presenter.ImResp;

/**
 * The invitations kept in FriendInviteStore, accepted or declined through IM contacts.
 */
public class FriendInvitePresenter extends BasePresenter<FriendInviteView, BaseModule> {

    public FriendInvitePresenter(FriendInviteView view) {
        super(view);
    }

    public void loadInvites() {
        // A new LinkedHashSet keeps the store's order, drops duplicates and gives the view a set
        // of its own.
        view.onInvitesLoaded(ImResp.of(0, null, new LinkedHashSet<>(FriendInviteStore.getInvites())));
    }

    public void acceptInvite(String user) {
        view.showLoading();
        ContactManager.acceptInvitation(user, null, new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                // A detached view gets neither hideLoading nor the answer.
                if (!isAttached()) return;
                view.hideLoading();
                view.onAcceptResult(ImResp.of(code, message, user));
            }
        });
    }

    public void refuseInvite(String user) {
        view.showLoading();
        ContactManager.declineInvitation(user, null, "", new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                if (!isAttached()) return;
                view.hideLoading();
                view.onRefuseResult(ImResp.of(code, message, user));
            }
        });
    }
}
