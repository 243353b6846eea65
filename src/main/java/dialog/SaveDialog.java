/*
 * A full-screen popup that asks for a name, with confirm and cancel buttons reporting to an
 * optional SaveDialogListener. The view is built in the constructor, so setTitle and setListener
 * work any time after it, and show() centres the popup. Cancel always dismisses first. Confirm
 * refuses blank input with a toast, and otherwise passes the trimmed name on without dismissing.
 */
package dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.MyApp;

import util.EditTextUtil;
import util.ToastUtil;

import java.lang.ref.WeakReference;

public class SaveDialog extends PopupWindow {

    private View contentView;
    private SaveDialogListener listener;
    private TextView titleView;

    public SaveDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflated from the application instance rather than from the context given to the
        // constructor.
        contentView = LayoutInflater.from(MyApp.instance).inflate(R.layout.pop_show_save, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopFadedAnimStyle);
        // A default ColorDrawable is transparent.
        setBackgroundDrawable(new ColorDrawable());
        setContentView(contentView);
        setFocusable(true);
        titleView = contentView.findViewById(R.id.tvTitle);
        EditText etName = contentView.findViewById(R.id.etName);
        View confirm = contentView.findViewById(R.id.tvConfirm);
        contentView.findViewById(R.id.tvCancel).setOnClickListener(v -> onCancelClicked(v));
        // The lambda captures the EditText, so no field needs to hold it.
        confirm.setOnClickListener(v -> onConfirmClicked(etName, v));
    }


    private void onCancelClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }


    private void onConfirmClicked(EditText etName, View v) {
        String name = EditTextUtil.getTrimmedText(etName);
        // Input of only whitespace trims to empty and is refused here; the popup stays open.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(R.string.input_name);
            return;
        }
        // Confirm never dismisses the popup itself; with no listener set, a valid name leads to
        // nothing further.
        if (listener != null) {
            listener.onSave(name);
        }
    }

    public void setListener(SaveDialogListener listener) {
        this.listener = new WeakReference<SaveDialogListener>(listener).get();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void show() {
        showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    public interface SaveDialogListener {
        void onSave(String name);

        void onCancel();
    }
}
