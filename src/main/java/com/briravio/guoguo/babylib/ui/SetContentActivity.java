/*
 * Single-field text editor screen. It reads a title, a label, initial text and a position from its
 * starting intent. On submit it returns the text and the unchanged position as a RESULT_OK result;
 * empty input shows a toast and keeps the screen open.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import listener.SafeClickListener;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import util.Dimens;
import util.EditTextUtil;
import util.ToastUtil;

public class SetContentActivity extends BaseActivity {
    private EditText contentEditText;
    private int handlePosition;

    @Override
    protected int getLayoutId() {
        return Layouts.activitySetContent;
    }

    @Override
    protected void initView() {
        String title=getIntent().getStringExtra("_TITLE");
        initTopBar(title);
        String label=getIntent().getStringExtra("_LABEL");
        ((TextView)findView(Ids.tvLabel)).setText(label);
        String content=getIntent().getStringExtra("_CONTENT");
        // -1 when the caller passes no position. The value is only echoed back in the result and
        // never used here.
        handlePosition=getIntent().getIntExtra("_HANDLE_POSITION",-1);
        contentEditText= (EditText) findView(Ids.etContent);
        if (!TextUtils.isEmpty(content)){
            contentEditText.setText(content);
            // Puts the cursor after the prefilled text, for example at 5 for "hello".
            contentEditText.setSelection(content.length());
        }
    }



    private void submitContent(){
        String content= EditTextUtil.getText(contentEditText);
        // An empty field returns early with a toast, so no result is set and the activity stays
        // open.
        if (TextUtils.isEmpty(content)){
            ToastUtil.show(Strings.contentEmpty);
            return;
        }
        Intent data=new Intent();
        data.putExtra("_CONTENT",content);
        data.putExtra("_HANDLE_POSITION",handlePosition);
        setResult(RESULT_OK,data);
        finish();
    }

    private void initTopBar(String title) {
        TextView backTextView = (TextView) findView(Ids.tvTitleLeft);
        backTextView.setVisibility(View.VISIBLE);
        Dimens.setDrawable(backTextView, Drawables.icBack,0,0, 0);
        TextView sendTextView = (TextView) findView(Ids.tvTitleRight);
        sendTextView.setVisibility(View.VISIBLE);
        sendTextView.setText(Strings.submit);
        sendTextView.setTextColor(Dimens.getColor(Colors.actionText));
        // The right title view acts as the submit button and runs submitContent.
        sendTextView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitContent();
            }
        });
        setTitleText(title);
    }
}
