package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.google.gson.JsonElement;

import java.util.HashMap;

import mvp.BaseView;

/**
 * The login screen: Data of a login holds token and userJson, of a token login userJson.
 */
public interface LoginView extends BaseView {

    void onLoginResult(MdlBaseHttpResp<HashMap<String, JsonElement>> resp);

    void onTokenLoginResult(MdlBaseHttpResp<HashMap<String, JsonElement>> resp);

    void showLoading();

    void hideLoading();
}
