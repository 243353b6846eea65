/*
 * Collects one line of text. initViews sets the title, an optional hint and, when isPassword is
 * set, masked password input. On confirm, empty input and anything the listener's isValid refuses
 * are each rejected with a toast while the dialog stays open; only valid text reaches onConfirm,
 * and then the dialog is dismissed. Cancel calls onCancel and dismisses.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.res.Ids;
import com.briravio.guoguo.babylib.res.Layouts;
import com.briravio.guoguo.babylib.res.Strings;

import util.EditTextUtil;
import util.ToastUtil;

public class CommonInputDialog extends AlertDialog implements View.OnClickListener {
    private String title;
    private String hint;
    private boolean isPassword;

    public interface InputListener {
        void onCancel();

        /**
         * Called only with non-empty text; returning false shows Strings.c and leaves the dialog
         * open.
         */
        boolean isValid(String content);

        void onConfirm(String content);
    }

    private InputListener listener;
    private EditText inputView;

    private void initViews() {
        TextView tv = (TextView) findViewById(Ids.n);
        tv.setText(title);

        inputView = (EditText) findViewById(Ids.a);
        if (!TextUtils.isEmpty(hint))
            inputView.setHint(hint);
        if (isPassword) {
            // Combining TYPE_CLASS_TEXT with the password variation masks the typed characters.
            inputView.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }

        findViewById(Ids.q).setOnClickListener(this);
        findViewById(Ids.r).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.q) {
            listener.onCancel();
        } else if (id == Ids.r) {
            String etText = EditTextUtil.getText(inputView);
            // Empty text shows Strings.b and returns before dismiss, so the user can keep typing.
            if (TextUtils.isEmpty(etText)) {
                ToastUtil.showToast(Strings.b);
                return;
            }

            if (!listener.isValid(etText)) {
                ToastUtil.showToast(Strings.c);
                return;
            }

            listener.onConfirm(etText);
        }

        // Reached only after onCancel or onConfirm; failed checks have already returned.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside this
        // dialog window.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(Layouts.f);

        initViews();
    }

    protected CommonInputDialog(Context context, String title, String hint, boolean isPassword, InputListener listener) {
        super(context);
        this.title = title;
        this.hint = hint;
        this.isPassword = isPassword;
        this.listener = listener;
    }

}
