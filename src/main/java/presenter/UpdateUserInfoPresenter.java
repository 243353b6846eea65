/*
 * Loads and changes the user's profile through the backend, and pushes a new nickname to the IM
 * account. Each backend call shows the view's loading state and sends the request through
 * ApiClient.call. It adds the returned handle to the inherited requests collection. Its callback
 * hides loading before passing the response to a view method. Both updates use the same
 * updatePersonal endpoint and differ only in which view callback gets the answer. notifyNickname
 * talks only to the IM client.
 */
package presenter;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.UserApi;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import contract.UpdateUserInfoView;
import mvp.BaseModule;
import mvp.BasePresenter;
import util.ToastUtil;

/**
 * The user's profile: read (user/onePersonal) and changed (user/updatePersonal) at the backend;
 * a new nickname also goes to the IM account.
 */
public class UpdateUserInfoPresenter extends BasePresenter<UpdateUserInfoView, BaseModule> {

    /**
     * A TypeToken keeps the generic arguments, so the reply is decoded into a map from field name
     * to raw JSON element; a plain Class could not carry them.
     */
    private static final Type DATA = new TypeToken<HashMap<String, JsonElement>>() { }.getType();

    public UpdateUserInfoPresenter(UpdateUserInfoView view) {
        super(view);
    }

    /** userCode. */
    public void loadUserInfo(Map<String, String> params) {
        view.showLoading();
        // The caller's map is copied into a new HashMap, so later changes to it do not reach the
        // request.
        requests.add(ApiClient.<HashMap<String, JsonElement>>call(ApiClient.create(UserApi.class).queryPersonal(new HashMap<>(params)), DATA, resp -> {
            view.hideLoading();
            view.onUserInfoLoaded(resp);
        }));
    }

    /** sex, userCode. */
    public void updateSex(Map<String, String> params) {
        view.showLoading();
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(UserApi.class).updatePersonal(new HashMap<>(params)), JsonElement.class, resp -> {
            view.hideLoading();
            view.onSexUpdateResult(resp);
        }));
    }

    /** nickName, userCode. */
    public void updateNickname(Map<String, String> params) {
        view.showLoading();
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(UserApi.class).updatePersonal(new HashMap<>(params)), JsonElement.class, resp -> {
            view.hideLoading();
            view.onNicknameResult(resp);
        }));
    }

    /** Sets the nickname of the logged-in IM user (nothing when no IM user is logged in). */
    public void notifyNickname(String nickname) {
        UserInfo myInfo = JMessageClient.getMyInfo();
        // Returns without an update call when no IM user is logged in or the name is unchanged;
        // TextUtils.equals also treats two nulls as equal.
        if (myInfo == null || TextUtils.equals(nickname, myInfo.getNickname())) return;
        myInfo.setNickname(nickname);
        // Only the nickname field is sent, and the outcome is logged rather than passed to the
        // view.
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                ToastUtil.logDebug("JMessageClient.updateMyInfo nickname -> code:%d msg:%s", code, msg);
            }
        });
    }
}
