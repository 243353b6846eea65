/*
 * Callbacks the profile presenter calls: the loaded profile, the answers of a sex, nickname or
 * head-picture change, and a loading indicator shown around each request.
 */
package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.google.gson.JsonElement;

import java.util.HashMap;

import mvp.BaseView;

/**
 * The profile screen: Data of the loaded profile holds tUserPO.
 */
public interface UpdateUserInfoView extends BaseView {

    void onUserInfoLoaded(MdlBaseHttpResp<HashMap<String, JsonElement>> resp);

    void onSexUpdateResult(MdlBaseHttpResp resp);

    void onNicknameResult(MdlBaseHttpResp resp);

    void onHeadPicResult(MdlBaseHttpResp resp);

    void showLoading();

    void hideLoading();
}
