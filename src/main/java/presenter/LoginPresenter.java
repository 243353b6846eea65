package presenter;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.JwtAuthApi;
import contract.LoginView;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * Logs in at the backend: with e-mail and password (jwt/auth) or with the stored token
 * (jwt/authToken).
 */
public class LoginPresenter extends BasePresenter<LoginView, BaseModule> {

    private static final Type DATA = new TypeToken<HashMap<String, JsonElement>>() { }.getType();

    public LoginPresenter(LoginView view) {
        super(view);
    }

    /** userEmail, passWord. */
    public void login(Map<String, String> params) {
        view.showLoading();
        requests.add(ApiClient.<HashMap<String, JsonElement>>call(ApiClient.create(JwtAuthApi.class).auth(new HashMap<>(params)), DATA, resp -> {
            if (!isAttached()) return;
            view.hideLoading();
            view.onLoginResult(resp);
        }));
    }

    /**
     * token. Shows no loading: the login screen's showLoading asks for permissions, whose grant
     * starts a token login again.
     */
    public void loginByToken(Map<String, String> params) {
        requests.add(ApiClient.<HashMap<String, JsonElement>>call(ApiClient.create(JwtAuthApi.class).refreshToken(new HashMap<>(params)), DATA, resp -> {
            if (!isAttached()) return;
            view.hideLoading();
            view.onTokenLoginResult(resp);
        }));
    }
}
