package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * The register screen: onVerifyResult answers the IM account check (0 or 898001: go on),
 * onRegisterResult the registration.
 */
public interface RegisterView extends BaseView {

    void onVerifyResult(MdlBaseHttpResp resp);

    void onRegisterResult(MdlBaseHttpResp resp);

    void onCodeResult(MdlBaseHttpResp resp);

    void showLoading();

    void hideLoading();
}
