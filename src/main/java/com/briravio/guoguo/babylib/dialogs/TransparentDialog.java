/*
 * Shows a centered, square, message-only dialog with no buttons or click handling. Its side is a
 * third of the screen width, and an empty message hides the text view.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.res.Ids;
import com.briravio.guoguo.babylib.res.Layouts;

import util.EditTextUtil;

public class TransparentDialog extends AlertDialog {
    private String message;

    private void initViews() {
        TextView tv = (TextView) findViewById(Ids.k);
        if (TextUtils.isEmpty(message)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        // getContext() is cast to Activity, so this dialog needs an Activity context; a 1080 px
        // wide screen gives a 360 px square.
        int width = EditTextUtil.getDisplayMetrics((Activity) getContext()).widthPixels;
        w.setLayout(width/3, width/3);

        setContentView(Layouts.j);

        initViews();
    }

    protected TransparentDialog(Context context, String message) {
        super(context);
        this.message = message;
    }
}
