package presenter;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.UserApi;
import app.UserPreferences;
import contract.TabView;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * Uploads the push registration id of this phone for the logged-in user (user/updatePushToken).
 */
public class TabPresenter extends BasePresenter<TabView, BaseModule> {

    public TabPresenter(TabView view) {
        super(view);
    }

    /** phoneType, pushToken; the user's userCode is added. */
    public void updatePushToken(Map<String, Object> params) {
        Map<String, Object> fields = new HashMap<>(params);
        fields.put("userCode", UserPreferences.getUserCode());
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(UserApi.class).updatePushToken(fields), JsonElement.class, resp -> view.onPushTokenResult(resp)));
    }
}
