/*
 * Shows a message with a single button: an empty message hides the text view, and clicking the
 * Ids.g view calls ConfirmListener.onConfirm and dismisses the dialog.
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

public class OneButtonDialog extends AlertDialog implements View.OnClickListener {
    private String message;
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    private void initViews() {
        TextView tv = (TextView) findViewById(Ids.k);
        if (TextUtils.isEmpty(message)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }
        findViewById(Ids.g).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so it must be non-null.
        if (v.getId() == Ids.g) {
            listener.onConfirm();
        }

        // Dismisses on any click delivered here, whether or not the id matched.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.h);

        initViews();
    }

    /**
     * Protected, so instances come from this package or from subclasses.
     */
    protected OneButtonDialog(Context context, String message, ConfirmListener listener) {
        super(context);
        this.message = message;
        this.listener = listener;
    }
}
