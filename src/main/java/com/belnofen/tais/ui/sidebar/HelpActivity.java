/*
 * Sets up the help screen: title and layout, with the toolbar's left control shown and its right
 * control shown and relabelled with the submit string. No click handler is set here.
 */
package com.belnofen.tais.ui.sidebar;

import android.view.View;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.ui.BaseActivity;

public class HelpActivity extends BaseActivity {

    @Override
    protected int getTitleResId() {
        return R.string.help;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initViews() {
        TextView tvBack = (TextView) findView(R.id.toolbarLeft);
        tvBack.setVisibility(View.VISIBLE);

        TextView tvSubmit = (TextView) findView(R.id.toolbarRight);
        tvSubmit.setVisibility(View.VISIBLE);
        tvSubmit.setText(R.string.submit);
    }
}
