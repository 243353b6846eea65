/*
 * Shows an optional title, a message and a single confirm view; confirming calls the listener if
 * one is set and then dismisses.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.res.Ids;
import com.briravio.guoguo.babylib.res.Layouts;

public class OneConfirmDialog extends AlertDialog implements
        View.OnClickListener {
    private String title;
    private String message;
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    private void initViews() {
        // With an empty title the view keeps the visibility the layout gives it; it is not hidden
        // here.
        if (!TextUtils.isEmpty(title)) {
            TextView tv = (TextView) findViewById(Ids.n);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
        TextView tv = (TextView) findViewById(Ids.s);
        // The message is set as given, without an empty check.
        tv.setText(message);

        findViewById(Ids.r).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only a click on the Ids.r view dismisses; a null listener is skipped, but the dialog
        // still closes.
        if (v.getId() == Ids.r) {
            if (null != listener) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.i);

        initViews();
    }

    protected OneConfirmDialog(Context context, String title, String message, ConfirmListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }
}
