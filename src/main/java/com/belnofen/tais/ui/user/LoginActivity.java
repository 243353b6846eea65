/*
 * Signs a user in, first against the app server and then against the JMessage chat service, and
 * then opens TabActivity. On open, the stored account, password and agreement state are filled in.
 * If the agreement is checked, a stored session token is tried first; otherwise the user taps
 * login to send the account and password. A successful server login saves the profile in
 * UserPreferences and then logs into JMessage with the account as both user name and password,
 * registering it there first when it is unknown. The register and forgot-password screens are
 * started for result, and the credentials they return trigger an immediate login.
 */
package com.belnofen.tais.ui.user;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import presenter.LoginPresenter;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.JsonElement;
import com.belnofen.tais.R;
import com.belnofen.tais.dialog.PrivacyDialog;
import com.belnofen.tais.entity.MdlUser;
import com.belnofen.tais.ui.AgreementActivity;
import com.belnofen.tais.ui.MyApp;
import com.belnofen.tais.ui.tab.TabActivity;
import com.belnofen.tais.view.ClearEditText;
import com.belnofen.tais.view.ImageTextView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import contract.LoginView;
import contract.PermissionHelper;

import app.AppUtils;
import app.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import base.AppContext;

import loading.LoadingHelper;

import util.EditTextUtil;
import util.JsonUtils;
import util.MainHandler;
import util.SessionStore;
import util.ToastUtil;

public class LoginActivity extends MVPBaseActivity<LoginPresenter> implements LoginView, ImageTextView.CheckedListener{
    private ClearEditText accountInput;
    private EditText pwdInput;
    private CheckBox agreementCheckBox;

    /**
     * Called after the JMessage login succeeds. If the stored nickname differs from the chat
     * profile's, the profile is updated first and TabActivity opens from the callback, whatever
     * its result code; otherwise it opens at once.
     */
    private void updateNicknameAndEnter() {
        String nickname = UserPreferences.getNickname();
        UserInfo mMyInfo = JMessageClient.getMyInfo();
        ToastUtil.logDebug("nickname:%s mMyInfo:%s", nickname, mMyInfo.toJson());
        if (!TextUtils.equals(nickname, mMyInfo.getNickname())) {
            mMyInfo.setNickname(nickname);
            JMessageClient.updateMyInfo(UserInfo.Field.nickname, mMyInfo, new BasicCallback() {
                @Override
                public void gotResult(int code, String msg) {
                    enterMainTab();
                    ToastUtil.logDebug("JMessageClient.updateMyInfo ->code:" + code + " s:  " + msg);
                }
            });
        }else {
            enterMainTab();
        }
    }

    /**
     * Returns true only when the account and the password are non-empty and the agreement is
     * checked. Both the token login and the fallback to password login depend on it.
     */
    private boolean isLoginInputFilled() {
        String account = EditTextUtil.getText(accountInput);
        String password = EditTextUtil.getText(pwdInput);
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && agreementCheckBox.isChecked();
    }

    private void initMyApp() {
        if (MyApp.instance == null) {
            return;
        }
        MyApp.instance.initJMessage();
    }

    private void enterMainTab() {
        ToastUtil.dismissLoading(this);
        ToastUtil.showToast(R.string.login_success);
        startActivity(new Intent(this, TabActivity.class));
        finish();
    }
    /**
     * Runs when JMessage reports the account as unknown (801003). The account is used as both user
     * name and password, as in loginJMessage. On success the whole flow restarts through
     * clickLogin, so the server login runs again before the JMessage login. A failure only shows
     * the code and message.
     */
    private void registerJMessageUser(){
        String nickname = UserPreferences.getNickname();
        RegisterOptionalUserInfo registerOptionalUserInfo = new RegisterOptionalUserInfo();
        registerOptionalUserInfo.setNickname(nickname);
        String account = UserPreferences.getAccount();
        JMessageClient.register(account, account, registerOptionalUserInfo, new BasicCallback() {
            @Override
            public void gotResult(int respCode, String respMs) {
                ToastUtil.logDebug("JMessageClient.register:%d respMs:%s", respCode, respMs);
                if (respCode == 0) {
                    ToastUtil.dismissLoading(LoginActivity.this);
                    clickLogin(null);
                }else {
                    ToastUtil.showMessage("jpush code:%d msg:%s", respCode, respMs);
                }
            }
        });
    }
    /**
     * Tries a silent login with the stored session token, only when there is a token and
     * isLoginInputFilled holds. The request is not sent here: a Runnable that calls loginByToken
     * is set as the obj of a MainHandler message sent with a 100 ms delay.
     */
    private void loginWithToken(){
        String token = SessionStore.getToken();
        if (!TextUtils.isEmpty(token) && isLoginInputFilled()) {
            hideLoading();
            Message msg = MainHandler.get().obtainMessage();
            msg.obj = new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);
                    presenter.loginByToken(params);
                }
            };
            MainHandler.get().sendMessageDelayed(msg, 100);
        }
    }
    /**
     * The AppContext flag turns later calls into no-ops once a JMessage login has succeeded, and
     * initView clears it each time this screen opens. Code 0 sets the flag before going on, 801003
     * branches to registration, and any other code only shows the error.
     */
    private void loginJMessage(){
        if (AppContext.instance.loggedIn) return;
        JMessageClient.login(UserPreferences.getAccount(), UserPreferences.getAccount(), new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                ToastUtil.logDebug("JMessageClient.login 响应 code:%d msg:%s", code, msg);
                if (code == 0) {
                    AppContext.instance.loggedIn = true;
                    updateNicknameAndEnter();
                } else if (code == 801003) {
                    // 用户不存在。
                    registerJMessageUser();
                } else {
                    ToastUtil.showMessage("jpush code:%d msg:%s", code, msg);
                }
            }
        });
    }
    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void onPermissionDenied(int permission) {
        super.onPermissionDenied(permission);
        ToastUtil.showToast(R.string.refuse_permission);
    }

    public void clickAgreement(View view) {
        startActivity(new Intent(this, AgreementActivity.class));
    }

    /**
     * The current account is passed as "_ACCOUNT" to prefill that screen, and 12290 identifies its
     * result in onActivityResult.
     */
    public void clickFindPwd(View view) {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        intent.putExtra("_ACCOUNT", EditTextUtil.getText(accountInput));
        startActivityForResult(intent, 12290);
    }

    /**
     * This is also called with a null view from code: after JMessage registration, after a failed
     * token login, and after returning from register or forgot password. That works because the
     * view is never read. The checks stop at the first empty field or unchecked agreement.
     */
    public void clickLogin(View view) {
        String account = EditTextUtil.getText(accountInput);
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(R.string.email_not_allow);
            return;
        }

        String password = EditTextUtil.getText(pwdInput);
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.pwd_not_allow);
            return;
        }

        if (!agreementCheckBox.isChecked()) {
            ToastUtil.showToast(R.string.user_agreement_notice);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userEmail", account);
        params.put("passWord", password);
        presenter.login(params);
    }

    /**
     * Opens TabActivity without signing in. Stored preferences are cleared, AppUtils.onLogin gets
     * an empty token, and the "_EXTRA_OFFLINE_CONTROL" extra is set to true.
     */
    public void clickOfflineControl(View v) {
        UserPreferences.clearAll();
        AppUtils.onLogin("");
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("_EXTRA_OFFLINE_CONTROL", true);
        startActivity(intent);
        finish();
    }

    public void clickRegister(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        // 12289 identifies this screen's result in onActivityResult.
        intent.putExtra("_ACCOUNT", EditTextUtil.getText(accountInput));
        startActivityForResult(intent, 12289);
    }

    @Override
    public void onCheckedChanged2(ImageTextView view, boolean checked) {
        if (checked) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        pwdInput.setSelection(pwdInput.length());
    }

    /**
     * On Code 0, the token is handed to AppUtils.onLogin, "userJson" is parsed into MdlUser and
     * saved, and only then does the JMessage login start. Both keys are read directly, so a
     * success response must carry them. Any other code just closes the loading dialog and the
     * keyboard.
     */
    @Override
    public void onLoginResult(MdlBaseHttpResp<HashMap<String, JsonElement>> resp) {
        if (resp.Code == 0) {
            HashMap<String, JsonElement> data = resp.Data;

            String token = data.get("token").getAsString();
            AppUtils.onLogin(token);

            // 用户信息
            MdlUser user = JsonUtils.fromJson(data.get("userJson"), MdlUser.class);
            saveUserInfo(user);

            loginJMessage();
        }else {
            ToastUtil.dismissLoading(this);
            EditTextUtil.hideKeyboard();
        }
    }

    /**
     * No token is read here; only the profile is saved. On failure, SessionStore.setUser is given
     * an empty string, and when the fields are filled and the agreement is checked, the password
     * login takes over.
     */
    @Override
    public void onTokenLoginResult(MdlBaseHttpResp<HashMap<String, JsonElement>> resp) {
        if (resp.Code == 0) {
            HashMap<String, JsonElement> data = resp.Data;

            // 用户信息
            MdlUser user = JsonUtils.fromJson(data.get("userJson"), MdlUser.class);
            saveUserInfo(user);

            loginJMessage();
        }else {
            SessionStore.setUser("");
            if (isLoginInputFilled()) clickLogin(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegisterActivity and ForgetPwdActivity both set an Intent with "_ACCOUNT" and "_PWD"
        // when they return RESULT_OK, so data is present in this branch. The agreement box is
        // re-read from preferences before logging in with the returned values.
        if (resultCode == RESULT_OK && (requestCode == 12289 || requestCode == 12290)) {
            agreementCheckBox.setChecked(UserPreferences.isAgreementChecked());

            String account = data.getStringExtra("_ACCOUNT");
            String password = data.getStringExtra("_PWD");
            accountInput.setText(account);
            pwdInput.setText(password);
            clickLogin(null);
        }
    }

    @Override
    public void onPermissionGranted(int permission) {
        super.onPermissionGranted(permission);
        ToastUtil.logDebug("权限成功:%s", permission);
        // Only permission 104 leads to the token login; other grants are just logged.
        if (permission == 104) {
            loginWithToken();
        }
    }

    private void saveUserInfo(MdlUser user) {
        // Clears all preferences before writing, so nothing from an earlier user survives. The
        // account and password come from the input fields; on a token login these are the values
        // initView restored.
        UserPreferences.clearAll();

        UserPreferences.setUserCode(user.userCode);
        UserPreferences.setNickname(user.nickName);
        UserPreferences.setUserSex(user.sex);

        // 账号 密码
        UserPreferences.setAccount(EditTextUtil.getText(accountInput));
        UserPreferences.setPassword(EditTextUtil.getText(pwdInput));
    }

    @Override
    protected void initView() {
        String account = UserPreferences.getAccount();
        String password = UserPreferences.getPassword();
        pwdInput = findView(R.id.etPwd);
        if (!TextUtils.isEmpty(password)) {
            pwdInput.setText(password);
        }
        ((ImageTextView) findView(R.id.ivEye)).setOnCheckedListener(this);

        accountInput = findView(R.id.etAccount);
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            accountInput.setSelection(account.length());
        }

        agreementCheckBox = findView(R.id.cbCheckAgreement);
        agreementCheckBox.setChecked(UserPreferences.isAgreementChecked());
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPreferences.setAgreementChecked(isChecked);
            }
        });
        // Nobody is logged in while this screen opens (also when the app starts again in the same process).
        AppContext.instance.loggedIn = false;
        // Without the agreement, the privacy dialog is shown and no token login is tried. Agreeing
        // there only sets up JMessage, so the user still has to tap login.
        if (!agreementCheckBox.isChecked()) {
            showPrivacyDialog();
        } else {
            initMyApp();
            loginWithToken();
        }
    }

    private void showPrivacyDialog() {
        new PrivacyDialog(this, new PrivacyDialog.OnPrivacyListener() {
            @Override
            public void onRefuse() {
                ToastUtil.showToast(R.string.need_agree_privacy);
            }

            @Override
            public void onAgree() {
                initMyApp();
            }
        }).show();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_pwd;
    }

    @Override
    public void showLoading() {
        // Asks for permissions through PermissionHelper instead of showing a loading view; a grant
        // of 104 then triggers loginWithToken.
        PermissionHelper.request(this);
    }

    @Override
    public void onEventBusMessage(MdlEventBus messageEvent) {

    }
}
