package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * The forgotten-password screen: an e-mail code is sent, then the password is reset with it.
 */
public interface ForgetPwdView extends BaseView {

    void onSendCodeResult(MdlBaseHttpResp resp);

    void onResetPwdResult(MdlBaseHttpResp resp);

    void showLoading();

    void hideLoading();
}
