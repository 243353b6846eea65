package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * The tab shell: the answer of the push-token upload.
 */
public interface TabView extends BaseView {

    void onPushTokenResult(MdlBaseHttpResp resp);

    void showLoading();

    void hideLoading();
}
