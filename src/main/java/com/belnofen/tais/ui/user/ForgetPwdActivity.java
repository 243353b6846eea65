/*
 * Resets a forgotten password in two steps: the user asks for a verification code for a
 * phone-or-email account, then submits the account, the code and a new password. Both requests go
 * through ForgetPwdPresenter, which answers in onSendCodeResult and onResetPwdResult. A successful
 * code request starts a countdown on the get-code button. A successful reset returns the account
 * and new password to the caller with RESULT_OK, and LoginActivity then fills them in and logs in.
 */
package com.belnofen.tais.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import presenter.ForgetPwdPresenter;

import com.belnofen.tais.R;
import com.belnofen.tais.view.ClearEditText;
import com.belnofen.tais.view.ImageTextView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;

import contract.ForgetPwdView;

import java.util.HashMap;
import java.util.Map;

import loading.LoadingHelper;

import util.EditTextUtil;
import util.InputValidator;
import util.ToastUtil;

public class ForgetPwdActivity extends MVPBaseActivity<ForgetPwdPresenter> implements ForgetPwdView, ImageTextView.CheckedListener {
    private ClearEditText accountInput, checkCodeInput;
    private EditText passwordInput;
    private TextView getCodeButton;

    /**
     * Runs from the get-code button. The account passes if it looks like either a phone number or
     * an email, and in both cases it is sent under the "emailaddress" key. An invalid account only
     * shows a toast and sends nothing.
     */
    private void sendEmailCode() {
        String account = EditTextUtil.getText(accountInput);
        if (InputValidator.isPhoneValid(account) || InputValidator.isEmailValid(account)) {
            EditTextUtil.hideKeyboard();
            Map<String, String> params = new HashMap<>();
            params.put("emailaddress", account);
            presenter.requestEmailCode(params);
        }else {
            ToastUtil.showToast(R.string.account_illegality);
        }
    }

    /**
     * 显示返回键 如果是在XML中添加的toolbar 请加此方法
     **/
    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    /**
     * Hands the get-code button and the count 120 to the presenter, which drives the countdown on
     * that button. It is started only after the server accepts a code request.
     */
    private synchronized void startCountdown() {
        presenter.countdown(getCodeButton, 120);
    }

    @Override
    protected ForgetPwdPresenter createPresenter() {
        return new ForgetPwdPresenter(this);
    }

    /**
     * Checks the account, then the code, then the password, and stops at the first failure with
     * its own toast, so each tap shows at most one message. prepareSubmit is called before
     * resetPassword is sent.
     */
    public void clickFindPwd(View view) {
        String account = EditTextUtil.getText(accountInput);
        if (!InputValidator.isPhoneValid(account) && !InputValidator.isEmailValid(account)) {
            ToastUtil.showToast(R.string.account_illegality);
            return;
        }
        String checkCode = EditTextUtil.getText(checkCodeInput);
        if (!InputValidator.isCheckCodeValid(checkCode)) {
            // 邮箱验证码格式非法
            ToastUtil.showToast(R.string.check_code_illegality);
            return;
        }

        String password = EditTextUtil.getText(passwordInput);
        if (!InputValidator.isPasswordValid(password)) {
            // 登录密码格式非法
            ToastUtil.showToast(R.string.password_illegality);
            return;
        }

        EditTextUtil.hideKeyboard();
        presenter.prepareSubmit();
        Map<String, String> params = new HashMap<>();
        params.put("emailaddress", account);
        params.put("code", checkCode);
        params.put("passWord", password);
        presenter.resetPassword(params);
    }


    @Override
    public void onSendCodeResult(MdlBaseHttpResp resp) {
        // Any non-zero Code leaves the button as it is, so the user can ask for a code again
        // straight away.
        if (resp.Code == 0) {
            startCountdown();
        }
    }

    /**
     * Checked shows the password as plain text and unchecked masks it; the cursor is then put back
     * at the end of the text.
     */
    @Override
    public void onCheckedChanged2(ImageTextView view, boolean checked) {
        if (checked) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordInput.setSelection(passwordInput.length());
    }

    @Override
    protected void initView() {
        showBackButton();

        accountInput = findView(R.id.etAccount);
        // This is the account typed on the login screen, passed in as "_ACCOUNT". The cursor goes
        // to its end so typing continues after it.
        String account = getIntent().getStringExtra("_ACCOUNT");
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            accountInput.setSelection(account.length());
        }
        ((ImageTextView) findView(R.id.ivEye)).setOnCheckedListener(this);

        checkCodeInput = findView(R.id.etCheckCode);
        passwordInput = findView(R.id.etPwd);
        getCodeButton = findView(R.id.tvGetCheckCode);
        getCodeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sendEmailCode();
            }
        });
    }

    @Override
    public void onResetPwdResult(MdlBaseHttpResp resp) {
        // The server message is shown on success and on failure alike; only Code 0 goes on to
        // close the screen.
        ToastUtil.showMessage(resp.Message);
        if (resp.Code != 0) {
            return;
        }
        EditTextUtil.hideKeyboard();
        // The values are read back from the fields, not from the response. The keys match those
        // LoginActivity reads in onActivityResult.
        String account = EditTextUtil.getText(accountInput);
        String password = EditTextUtil.getText(passwordInput);
        Intent intent = new Intent();
        intent.putExtra("_ACCOUNT", account);
        intent.putExtra("_PWD", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected int getTitleResId() {
        return R.string.forget_pwd;
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }
}
