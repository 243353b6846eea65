/*
 * Builds a themed two-button message dialog. onCreate loads the layout, and initViews shows or
 * hides the title and message views depending on whether each string is empty, then wires both
 * button views to onClick. The Ids.r view is tinted with confirmTextColor unless it is 0; the
 * four-argument constructor always passes Colors.b. Each click calls the matching
 * ButtonClickListener method and then dismisses the dialog.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.res.Colors;
import com.briravio.guoguo.babylib.res.Ids;
import com.briravio.guoguo.babylib.res.Layouts;
import com.briravio.guoguo.babylib.res.Styles;

import util.Dimens;

public class CommonDialog extends AlertDialog implements View.OnClickListener {
    private String title;
    private String message;
    private ButtonClickListener listener;
    /**
     * A color resource id, not a color value; 0 leaves the layout's own text color in place.
     */
    @ColorRes
    private int confirmTextColor;

    public CommonDialog(@NonNull Context context, String title, String message, ButtonClickListener listener) {
        // Delegates with Colors.b as the tint for the Ids.r view.
        this(context, title, message, Colors.b, listener);
    }

    public CommonDialog(@NonNull Context context, String title, String message,
                        @ColorRes int confirmTextColor, ButtonClickListener listener) {
        super(context, Styles.a);

        this.title = title;
        this.message = message;
        this.confirmTextColor = confirmTextColor;
        this.listener = listener;
    }


    private void initViews() {
        TextView tv = (TextView) findViewById(Ids.n);
        // Null or empty hides the view with GONE, so it takes up no space.
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
        tv = (TextView) findViewById(Ids.k);
        if (TextUtils.isEmpty(message)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }

        findViewById(Ids.q).setOnClickListener(this);
        tv = (TextView) findViewById(Ids.r);
        if (0 != confirmTextColor) {
            // Dimens.getColor resolves the resource id to a color before it is applied.
            tv.setTextColor(Dimens.getColor(confirmTextColor));
        }
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids.q maps to onPositiveClick and Ids.r to onNegativeClick; listener must not be null,
        // because it is dereferenced on either button.
        if (id == Ids.q) {
            listener.onPositiveClick();
        } else if (id == Ids.r) {
            listener.onNegativeClick();
        }
        // Runs for every click, after the callback has returned.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.e);

        initViews();
    }

    public interface ButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
