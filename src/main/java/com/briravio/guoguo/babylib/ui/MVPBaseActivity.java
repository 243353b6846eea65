/*
 * Base activity for screens backed by a presenter. onCreate sets the subclass layout, opens the
 * private preferences, styles the status bar, creates the presenter, fills the title bar and then
 * calls initView, so initView can use both the presenter and the title views. The back key and
 * clickLeft both go through goBack to onBackAction, which hides the keyboard and finishes. The
 * activity registers with the event bus in onCreate and finishes on an event of type 2. On destroy
 * it cancels toasts, detaches the presenter and unregisters.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import bus.EventBusHelper;

import config.Constants;

import mvp.BaseModule;
import mvp.BasePresenter;
import mvp.BaseView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionCallback;
import permission.PermissionUtil;

import res.Colors;
import res.Ids;

import util.EditTextUtil;
import util.LocaleWrapper;
import utils.StatusBarUtil;
import util.ToastUtil;

/**
 * 使用MVP模版的Activity基类
 *
 * @param <MVP_P>
 */
public abstract class MVPBaseActivity <MVP_P extends BasePresenter<? extends BaseView, ? extends BaseModule>>
        extends AppCompatActivity implements PermissionCallback {
    protected int pendingValue;
    protected MVP_P presenter;
    protected int pageStyle = 1;
    /**
     * Makes onFirstResume run on the first onResume of this instance only; later resumes skip it.
     */
    private boolean resumed;
    protected SharedPreferences preferences;

    private TextView titleView;

    /**
     * 初始化presenter 子类只要在createPresenter 方法中实例化presenter对象
     */
    private void initPresenter() {
        presenter = createPresenter();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the result of LocaleWrapper.wrap, which the activity
        // then uses for its resources.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    public void clickLeft(View view) {
        goBack();
    }

    /**
     * Unchecked cast: the caller's target type decides the view type, and a mismatch throws
     * ClassCastException at the assignment.
     */
    protected <T extends View> T findViewById2(int viewId) {
        return (T) findViewById(viewId);
    }

    protected <T extends View> T findView(int viewId) {
        return findViewById2(viewId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        preferences=getSharedPreferences(Constants.SP_NAME,Context.MODE_PRIVATE);

        StatusBarUtil.setStatusBar(this, false, getStatusBarColor());
        initPresenter();
        initTitleBar();
        initView();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.cancel();
        ToastUtil.release(this);
        // presenter comes from createPresenter, which must not return null, or this call throws
        // during destroy.
        presenter.detach();
        EventBusHelper.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled by goBack. Other keys return false without calling super,
        // so this method leaves them unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.log("%s onKeyDown back", getClass().getSimpleName());
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleActivityResult(this,requestCode,permissions,grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
        // Events of type 2 finish the activity; this method ignores all other types.
        if (eventBus.eventType==2){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            onFirstResume();
        }
    }

    /**
     * 初始化 presenter对象 注 在使用 presenter实例之前调用
     *
     * @return
     */
    protected abstract MVP_P createPresenter();

    @LayoutRes
    protected abstract int getLayoutId();

    @ColorRes
    protected int getStatusBarColor() {
        return Colors.statusBar;
    }

    /**
     * 初始化 view
     */
    protected abstract void initView();

    protected void onFirstResume(){

    }


    protected void goBack() {
        onBackAction();
    }

    /** What back (the key, toolbarLeft) does; a screen with pages of its own overrides it. */
    protected void onBackAction() {
        EditTextUtil.hideKeyboard(this);
        finish();
    }

    /** 重写改方法来提供标题
     * @return
     */
    protected int getTitleResId() {
        return 0;
    }

    protected int getRightTextResId() {
        return 0;
    }

    protected void initTitleBar() {
        // The title is set only when tvTitle exists and getTitleResId is non-zero. titleView is
        // kept for showTitleRes and showTitleText, which do nothing if it was not found.
        if ((titleView = findViewById2(Ids.tvTitle)) != null&&getTitleResId() != 0) {
                titleView.setText(getTitleResId());
            }

        final TextView rightTextView;
        // The text from getRightTextResId goes into the tvTitleLeft view, which is made visible
        // only when that view exists and the id is non-zero.
        if ((rightTextView = findViewById2(Ids.tvTitleLeft)) != null&&getRightTextResId() != 0) {
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setText(getRightTextResId());
            }
    }

    protected void showTitleRes(@StringRes int resId) {
        if (titleView != null)
            titleView.setText(resId);
    }

    protected void showTitleText(String text) {
        if (titleView != null)
            titleView.setText(text);
    }




    @Override
    public void onPermissionDenied(int ordinal) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

}
