/*
 * Splash screen that waits 1.5 seconds, then opens the guide on the first launch or the login
 * screen otherwise, and finishes itself.
 */
package com.belnofen.tais.ui;

import android.content.Intent;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.user.LoginActivity;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import app.UserPreferences;

import util.MainHandler;

/**
 * 启动页
 */
public class MainActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        MainHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        }, 1500L);
    }

    private void openNextScreen() {
        Intent intent = new Intent();
        boolean isFirstUse = UserPreferences.isFirstEnterApp();
        if (isFirstUse) {
            //如果是初次使用，不管有没有登录都跳转欢迎界面
            UserPreferences.markFirstEnterDone();
            intent.setClass(this, GuideActivity.class);
        } else {
            //如果不是初次使用
            intent.setClass(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }
}
