/*
 * Shows the text asset named "user_explain_" followed by the agreement_lan string resource in the
 * explanation view, with the toolbar's back control made visible. The asset is read line by line
 * into one string when the views are set up.
 */
package com.belnofen.tais.ui.sidebar;

import android.view.View;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserExplainTxtActivity extends BaseActivity {


    @Override
    protected int getTitleResId() {
        return R.string.user_explain;
    }

    /**
     * Reads the asset in the same way as the about screen: each line gets "\n", so the result ends
     * with a newline. On an IOException the stack trace is printed and whatever was read, possibly
     * nothing, is returned.
     */
    private String getFromAssets() {
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("user_explain_" + getString(R.string.agreement_lan)));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                result += line + "\n";
            }
            bufReader.close();
            inputReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_explain_txt;
    }

    @Override
    protected void initViews() {
        TextView tvBack = (TextView) findView(R.id.toolbarLeft);
        tvBack.setVisibility(View.VISIBLE);
        TextView tvExplain = (TextView) findView(R.id.tvAUserExplain);
        String data = getFromAssets();
        tvExplain.setText(data);
    }
}
