/*
 * Shows the text asset named "about_us_" followed by the language string resource in the content
 * view, with the toolbar's back control made visible. The asset is read line by line into one
 * string when the views are set up.
 */
package com.belnofen.tais.ui.sidebar;

import android.view.View;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getTitleResId() {
        return R.string.about_us;
    }

    /**
     * Each line gets "\n" appended, so the result ends with a newline. On an IOException, such as
     * a missing asset, the stack trace is printed and the text read so far is returned, which may
     * be empty.
     */
    private String getFromAssets() {
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("about_us_" + getString(R.string.language)));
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
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        TextView tvContent = (TextView) findView(R.id.tvContent);
        String content = getFromAssets();
        tvContent.setText(content);
    }
}
