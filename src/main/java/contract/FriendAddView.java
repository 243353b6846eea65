package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * Adding a friend: Code 0 when the invitation went out; Message "already is friend" for a friend.
 */
public interface FriendAddView extends BaseView {

    void onFriendAddResult(MdlBaseHttpResp<String> resp);

    void showLoading();

    void hideLoading();
}
