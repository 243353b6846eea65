/*
 * A centred modal dialog whose single cancel button notifies a RemoteDialogListener and then
 * closes it. onCreate sizes it to 85% of the screen width and turns off closing by outside touch.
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

// 发送远程请求的对话框
public class RemoteRequestDialog extends Dialog implements View.OnClickListener {

    private RemoteDialogListener listener;
    /**
     * Must be an Activity, because onCreate casts it to read display metrics.
     */
    private Context context;

    public RemoteRequestDialog(@NonNull Context context, RemoteDialogListener listener) {
        super(context, R.style.CustomDialog1);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is wired here; the listener is called directly, so it must not be
        // null.
        switch (v.getId()) {
            case R.id.tvCancel:
                listener.onCancelClick();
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
        window.setLayout((int) (w * 0.85f), LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_chat_send_remote);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }


    public interface RemoteDialogListener {
        void onCancelClick();
    }

}
