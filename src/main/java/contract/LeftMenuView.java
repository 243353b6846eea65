package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * The side menu: Data of a version check is the versionCode the server holds for this app.
 */
public interface LeftMenuView extends BaseView {

    void onVersionResult(MdlBaseHttpResp<Integer> resp);

    void onAppVersionResult(MdlBaseHttpResp<Integer> resp);

    void onLogoffResult(MdlBaseHttpResp resp);

    void onClearCacheResult(MdlBaseHttpResp resp);

    void showLoading();

    void hideLoading();
}
