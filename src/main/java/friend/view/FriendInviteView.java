package friend.view;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.Set;

import mvp.BaseView;

/**
 * The pending friend invitations: the inviters' accounts, and the answers to accept/refuse.
 */
public interface FriendInviteView extends BaseView {

    void onRefuseResult(MdlBaseHttpResp<String> resp);

    void onInvitesLoaded(MdlBaseHttpResp<Set<String>> resp);

    void onAcceptResult(MdlBaseHttpResp<String> resp);

    void showLoading();

    void hideLoading();
}
