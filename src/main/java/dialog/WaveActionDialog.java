/*
 * A side menu dialog with rename, upload and delete actions, each reported to a WaveActionListener
 * before the dialog closes. onCreate docks it to the end edge, centred vertically, at 45% of the
 * screen width, and lets an outside touch close it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;

import util.EditTextUtil;

public class WaveActionDialog extends Dialog implements View.OnClickListener {

    private WaveActionListener listener;
    /**
     * Held as an Activity, so onCreate reads display metrics without a cast.
     */
    private Activity activity;

    public WaveActionDialog(@NonNull Activity activity, WaveActionListener listener) {
        super(activity, R.style.CustomDialog);
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUpdateName:
                listener.onRename();
                dismiss();
                break;
            // The share view triggers onUpload.
            case R.id.tvShare:
                listener.onUpload();
                dismiss();
                break;
            case R.id.tvDelete:
                listener.onDelete();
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
        window.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        window.getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = EditTextUtil.getDisplayMetrics(activity);
        int w = dm.widthPixels;
        // About 486 px wide on a 1080 px screen; the height wraps the content.
        window.setLayout((int) (w * 0.45f), LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_local_wave_list_more);
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvShare).setOnClickListener(this);
        findViewById(R.id.tvUpdateName).setOnClickListener(this);
        // An outside touch closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
    }


    public interface WaveActionListener {
        void onRename();

        void onUpload();

        void onDelete();
    }

}
