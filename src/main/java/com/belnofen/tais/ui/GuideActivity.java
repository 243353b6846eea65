/*
 * Welcome pager that opens the login screen half a second after the user reaches the second page,
 * and then finishes itself.
 */
package com.belnofen.tais.ui;

import android.content.Intent;
import android.os.Message;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.user.LoginActivity;
import com.belnofen.tais.view.GuideScrollLayout;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import util.MainHandler;

/**
 * 向导界面
 */
public class GuideActivity extends BaseActivity implements GuideScrollLayout.OnViewChangeListener {

    /**
     * Keeps the login from being scheduled twice when page 1 is reached more than once.
     */
    private boolean navigated = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        ((GuideScrollLayout) findView(R.id.whatsNewLayout)).setOnViewChangeListener(this);
    }

    @Override
    public void onPageChanged(int index) {
        if (index == 1) {
            if (navigated)
                return;
            navigated = true;
            Message msg = MainHandler.getHandler().obtainMessage();
            // 4137 tags this message so onDestroy can cancel it by that code if the screen goes
            // away within the 500 ms delay.
            msg.what = 4137;
            msg.obj = new Runnable() {
                @Override
                public void run() {
                    openLogin();
                }
            };
            MainHandler.getHandler().sendMessageDelayed(msg, 500L);
        }
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps the guide out of the back stack once login is shown.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainHandler.getHandler().removeMessages(4137);
    }
}
