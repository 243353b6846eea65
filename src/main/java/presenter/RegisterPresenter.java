package presenter;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.UserApi;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;
import contract.RegisterView;
import mvp.BaseModule;
import mvp.BasePresenter;
import util.ToastUtil;

/**
 * Registers a user: first the IM account (user name and password: the e-mail, as the login
 * screen logs in to IM), then the backend account (user/registerUser).
 */
public class RegisterPresenter extends BasePresenter<RegisterView, BaseModule> {


    public RegisterPresenter(RegisterView view) {
        super(view);
    }

    public void prepareRegister() {
        view.showLoading();
    }

    /** Answers the IM code: 0 for a new IM account, 898001 when it exists already. */
    public void checkRegisterEmail(String email, String username) {
        RegisterOptionalUserInfo info = new RegisterOptionalUserInfo();
        info.setNickname(username);
        JMessageClient.register(email, email, info, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                if (!isAttached()) return;
                if (code != 0 && code != 898001) {
                    view.hideLoading();
                    ToastUtil.showMessage("jpush code:%d msg:%s", code, msg);
                }
                MdlBaseHttpResp<JsonElement> resp = new MdlBaseHttpResp<>();
                resp.Code = code;
                resp.Message = msg;
                view.onVerifyResult(resp);
            }
        });
    }

    /** nickName, userEmail, passWord. */
    public void requestRegister(Map<String, String> params) {
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(UserApi.class).registerUser(new HashMap<>(params)), JsonElement.class, resp -> {
            view.hideLoading();
            view.onRegisterResult(resp);
        }));
    }
}
