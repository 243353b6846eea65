/*
 * Creates an account from a nickname, an email and a password. After the local checks, the
 * presenter first verifies the email. An accepted verify result sends the registration, and a
 * successful registration returns the email and password to the caller with RESULT_OK, where
 * LoginActivity fills them in and logs in.
 */
package com.belnofen.tais.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import presenter.RegisterPresenter;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.AgreementActivity;
import com.belnofen.tais.view.ImageTextView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;

import contract.RegisterView;

import java.util.HashMap;
import java.util.Map;

import loading.LoadingHelper;

import util.EditTextUtil;
import util.InputValidator;
import util.ToastUtil;

public class RegisterActivity extends MVPBaseActivity<RegisterPresenter> implements RegisterView, ImageTextView.CheckedListener {
    private EditText usernameInput, emailInput, passwordInput;

    /**
     * Reads the fields again at send time, so it sends whatever they hold when the verify result
     * arrives. The name goes as "nickName" and the email as "userEmail".
     */
    private void submitRegister() {
        String email = EditTextUtil.getText(emailInput);
        String username = EditTextUtil.getText(usernameInput);
        String password = EditTextUtil.getText(passwordInput);

        Map<String, String> params = new HashMap<>();
        params.put("nickName", username);
        params.put("userEmail", email);
        params.put("passWord", password);
        presenter.requestRegister(params);
    }

    /**
     * 显示返回键 如果是在XML中添加的toolbar 请加此方法
     **/
    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter(this);
    }

    @Override
    public void onRegisterResult(MdlBaseHttpResp resp) {
        // The server message is shown on success and failure alike. Only Code 0 closes the screen,
        // returning the email as "_ACCOUNT" and the password as "_PWD".
        ToastUtil.showMessage(resp.Message);
        if (resp.Code != 0) {
            return;
        }
        EditTextUtil.hideKeyboard();
        String account = EditTextUtil.getText(emailInput);
        String password = EditTextUtil.getText(passwordInput);
        Intent intent = new Intent();
        intent.putExtra("_ACCOUNT", account);
        intent.putExtra("_PWD", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void clickAgreement(View view) {
        startActivity(new Intent(this, AgreementActivity.class));
    }

    /**
     * Stops at the first failing field with its own toast: an empty username, an invalid email or
     * an invalid password. Nothing is registered here; prepareRegister runs, then
     * checkRegisterEmail, whose answer arrives in onVerifyResult.
     */
    public void clickRegister(View view) {
        String username = EditTextUtil.getText(usernameInput);
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(R.string.username_not_allow);
            return;
        }

        String email = EditTextUtil.getText(emailInput);
        if (!InputValidator.isEmailValid(email)) {
            ToastUtil.showToast(R.string.email_illegality);
            return;
        }

        String password = EditTextUtil.getText(passwordInput);
        if (!InputValidator.isPasswordValid(password)) {
            ToastUtil.showToast(R.string.password_illegality);
            return;
        }


        EditTextUtil.hideKeyboard();
        presenter.prepareRegister();
        presenter.checkRegisterEmail(email, username);
    }

    @Override
    public void onVerifyResult(MdlBaseHttpResp resp) {
        int code = resp.Code;
        // Codes 0 and 898001 both go on to register. Any other code ends the flow here, and this
        // class does nothing further.
        if (code == 0 || code == 898001) {
            submitRegister();
        }
    }

    @Override
    public void onCheckedChanged2(ImageTextView view, boolean checked) {
        // Checked shows the password as plain text and unchecked masks it; the cursor then returns
        // to the end.
        if (checked) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onCodeResult(MdlBaseHttpResp resp) {

    }

    @Override
    protected void initView() {
        showBackButton();
        usernameInput = (EditText) findView(R.id.etUsername);

        emailInput = findView(R.id.etEmail);
        // A non-empty account passed from the login screen as "_ACCOUNT" prefills the email field.
        String account = getIntent().getStringExtra("_ACCOUNT");
        if (!TextUtils.isEmpty(account)) {
            emailInput.setText(account);
        }
        passwordInput = findView(R.id.etPwd);
        ((ImageTextView) findView(R.id.ivEye)).setOnCheckedListener(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected int getTitleResId() {
        return R.string.register_title;
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }
}
