/*
 * Gives screens a common setup: the base context is locale-wrapped, and onCreate sets the
 * subclass's layout, loads the shared preferences, styles the status bar, fills the title bar,
 * runs both init hooks and registers on the event bus, which onDestroy undoes. Back, by key or by
 * clickLeft, goes through goBack, and permission results are passed on to PermissionUtil.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import bus.EventBusHelper;
import config.Constants;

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
 * The Activity base without a presenter (the sibling of MVPBaseActivity). A subclass gives its
 * layout and fills its views in initView or initViews, and its title through getTitleResId or
 * getTitleId.
 */
public abstract class BaseActivity extends AppCompatActivity implements PermissionCallback {

    protected SharedPreferences preferences;
    private TextView titleView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and the init hooks, since they look their
        // views up in it.
        setContentView(getLayoutId());
        // Preferences are ready before initView and initViews, so subclasses may read them there.
        preferences = getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        StatusBarUtil.setStatusBar(this, false, Colors.statusBar);
        initTitleBar();
        initView();
        initViews();
        // Registering last means no event reaches a screen whose views are not yet set up.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.release(this);
        EventBusHelper.unregister(this);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initViews() {
    }

    protected int getTitleResId() {
        return 0;
    }

    protected int getTitleId() {
        return 0;
    }

    protected int getRightTextResId() {
        return 0;
    }

    protected void initTitleBar() {
        // The title from getTitleResId wins; getTitleId is used only when it returns 0, and when
        // both return 0 the layout's own text stays.
        int title = getTitleResId() != 0 ? getTitleResId() : getTitleId();
        // titleView is kept even when no title id is given, so setTitleText can still change it
        // later.
        if ((titleView = findView(Ids.tvTitle)) != null && title != 0) {
            titleView.setText(title);
        }
        TextView rightTextView = findView(Ids.tvTitleRight);
        if (rightTextView != null && getRightTextResId() != 0) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(getRightTextResId());
        }
    }

    protected void setTitleText(String text) {
        if (titleView != null) titleView.setText(text);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected <T extends View> T findViewById2(int id) {
        return findView(id);
    }

    public void clickLeft(View view) {
        goBack();
    }

    protected void goBack() {
        EditTextUtil.hideKeyboard(this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routing the back key through goBack lets one override govern both the title bar's
            // back and the hardware key; returning true stops the default handling.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity goes along as the PermissionCallback; its onPermissionGranted and
        // onPermissionDenied are empty here for subclasses to override.
        PermissionUtil.handleActivityResult(this, requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
        // Type 2 finishes the screen; because each BaseActivity registers in onCreate, one such
        // post reaches all that are still open.
        if (eventBus.eventType == 2) {
            finish();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }
}
