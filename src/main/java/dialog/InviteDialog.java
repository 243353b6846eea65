/*
 * A centred modal dialog with two choices, ignore or accept, each reported to an
 * InviteDialogListener before the dialog closes. The constructor stores the listener and context,
 * and onCreate sizes the window, inflates the layout and wires both buttons to onClick.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;

import util.EditTextUtil;

public class InviteDialog extends Dialog implements View.OnClickListener {

    private InviteDialogListener listener;
    /**
     * Must be an Activity, because onCreate casts it to read display metrics.
     */
    private Context context;

    public InviteDialog(@NonNull Context context, InviteDialogListener listener) {
        super(context, R.style.CustomDialog2);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss() and without a null check, so one must be
        // supplied.
        switch (v.getId()) {
            case R.id.tvIgnore:
                listener.onIgnore();
                dismiss();
                break;
            case R.id.tvAccept:
                listener.onAccept();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = EditTextUtil.getDisplayMetrics((Activity) context);
        int w = dm.widthPixels;
        // Width is 85% of the screen, e.g. 918 px on a 1080 px screen; height follows the content.
        window.setLayout((int) (w * 0.85f), LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_chat_receive_remote);
        findViewById(R.id.tvIgnore).setOnClickListener(this);
        findViewById(R.id.tvAccept).setOnClickListener(this);
        // A touch outside the window does not close it.
        setCanceledOnTouchOutside(false);
    }


    public interface InviteDialogListener {
        void onIgnore();

        void onAccept();
    }

}
