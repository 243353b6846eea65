/*
 * Lets the user pick "zh", "en" or "pt". initViews marks the stored choice, and each click method
 * passes its code to setLanguage. setLanguage stores the code and, 500 ms later, calls
 * AppUtils.logoutAndRestart.
 */
package com.belnofen.tais.ui.sidebar;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.AppUtils;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.MyApp;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import util.LangPreferences;
import util.LocaleWrapper;
import util.MainHandler;
import util.ToastUtil;

public class LangSettingActivity extends BaseActivity {

    @Override
    protected int getTitleResId() {
        return R.string.lang_setting;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lang_setting;
    }

    @Override
    protected void initViews() {
        TextView tvBack = (TextView) findView(R.id.toolbarLeft);
        tvBack.setVisibility(View.VISIBLE);
        TextView tvConfirm = (TextView) findView(R.id.toolbarRight);

        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setText(R.string.confirm);
        String language = LangPreferences.getInstance(MyApp.instance).getLanguage();
        // A stored code other than the three listed shows no mark.
        switch (language) {
            case "zh":
                findView(R.id.ivLangZh).setVisibility(View.VISIBLE);
                break;
            case "en":
                findView(R.id.ivLangEn).setVisibility(View.VISIBLE);
                break;
            case "pt":
                findView(R.id.ivLangPt).setVisibility(View.VISIBLE);
                break;
        }
    }

    public void clickZh(View view) {
        setLanguage("zh");
    }

    public void clickEn(View view) {
        setLanguage("en");
    }

    public void clickPt(View view) {
        setLanguage("pt");
    }

    private void setLanguage(String language) {
        int version = Build.VERSION.SDK_INT;
        // Below API 24 the locale is also applied at once through LocaleWrapper; from 24 on, only
        // the stored preference changes before the restart.
        if (version < 24) {
            LocaleWrapper.setLocale(MyApp.instance, language);
        }
        LangPreferences.getInstance(MyApp.instance).setLanguage(language);
        ToastUtil.d("设置语言:%s", language);
        // The restart is posted to the main handler with a 500 ms delay rather than run at once.
        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.logoutAndRestart();
            }
        }, 500);
    }
}
