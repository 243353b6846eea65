/*
 * Sends the e-mail code and password reset requests through ApiClient and keeps their
 * subscriptions, and the button countdown, in requests, so detach stops them all. prepareSubmit
 * must come before resetPassword, which only hides the loading it expects to be shown.
 */
package presenter;

import android.widget.TextView;

import com.belnofen.tais.R;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.ApiClient;
import api.UserApi;
import contract.ForgetPwdView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import mvp.BaseModule;
import mvp.BasePresenter;
import util.ToastUtil;

/**
 * A forgotten password: the backend e-mails a code (user/emil), the code resets the password
 * (user/emilWan).
 */
public class ForgetPwdPresenter extends BasePresenter<ForgetPwdView, BaseModule> {


    public ForgetPwdPresenter(ForgetPwdView view) {
        super(view);
    }

    /** emailaddress. */
    public void requestEmailCode(Map<String, String> params) {
        view.showLoading();
        // The map is copied into a new HashMap, so later changes to the caller's map do not reach
        // the request.
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(UserApi.class).queryEmil(new HashMap<>(params)), JsonElement.class, resp -> {
            view.hideLoading();
            // A nonzero Code shows the server's message here, and the view still receives the
            // response.
            if (resp.Code != 0) ToastUtil.showMessage(resp.Message);
            view.onSendCodeResult(resp);
        }));
    }

    /** Disables the button and shows the seconds left on it; at the end its text comes back. */
    public void countdown(final TextView button, final int seconds) {
        final CharSequence text = button.getText();
        button.setEnabled(false);
        // Emits 0 through seconds, the first at once: for 60 the button reads 60 at tick 0 and 1
        // at tick 59, and tick 60 restores the saved text and enables it.
        requests.add(Observable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    long left = seconds - tick;
                    if (left > 0) {
                        button.setText(button.getContext().getString(R.string.countdown_seconds, left));
                    } else {
                        button.setText(text);
                        button.setEnabled(true);
                    }
                }));
    }

    public void prepareSubmit() {
        view.showLoading();
    }

    /** emailaddress, code, passWord. */
    public void resetPassword(Map<String, String> params) {
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(UserApi.class).queryEmilWan(new HashMap<>(params)), JsonElement.class, resp -> {
            view.hideLoading();
            view.onResetPwdResult(resp);
        }));
    }
}
