/*
 * A centred dialog for picking a sex code, where "0" marks the boy option and "1" the girl option.
 * The code lives in the sex field: the constructor seeds it, icon clicks overwrite it and swap the
 * two check icons, and confirm hands it to the SexSelectListener before closing. Cancel closes
 * without any callback.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;

import util.EditTextUtil;

public class SexDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private SexSelectListener listener;
    /**
     * Current code; it starts as the value passed in and may be null.
     */
    private String sex;
    private ImageView girlSelectedIcon;
    private ImageView boySelectedIcon;

    public SexDialog(@NonNull Context context, String sex, SexSelectListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.sex = sex;
        this.listener = listener;
    }

    private void updateSelection() {
        // Only "0" shows the boy mark. Null or any other value shows the girl mark without
        // changing sex, so confirming without a click returns the original value.
        if (TextUtils.equals(sex, "0")) {
            girlSelectedIcon.setVisibility(View.GONE);
            boySelectedIcon.setVisibility(View.VISIBLE);
        } else {
            boySelectedIcon.setVisibility(View.GONE);
            girlSelectedIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBoy:
                girlSelectedIcon.setVisibility(View.GONE);
                boySelectedIcon.setVisibility(View.VISIBLE);
                sex = "0";
                break;

            case R.id.ivGirl:
                boySelectedIcon.setVisibility(View.GONE);
                girlSelectedIcon.setVisibility(View.VISIBLE);
                sex = "1";
                break;

            case R.id.tvConfirm:
                listener.onSexConfirmed(sex);
                dismiss();
                break;

            case R.id.tvCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        // Adds 20 px of horizontal padding inside the window.
        w.getDecorView().setPadding(20, 0, 20, 0);
        DisplayMetrics dm = EditTextUtil.getDisplayMetrics((Activity) context);
        int width = (int) (dm.widthPixels * 0.85f);
        // The window is square, 85% of the screen width on each side, e.g. 918 by 918 px on a 1080
        // px wide screen.
        w.setLayout(width, width);
        setContentView(R.layout.dialog_sex);
        girlSelectedIcon = findViewById(R.id.ivGirlSelected);
        boySelectedIcon = findViewById(R.id.ivBoySelected);
        findViewById(R.id.ivGirl).setOnClickListener(this);
        findViewById(R.id.ivBoy).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        // Must run after the findViewById calls above, because it uses both icons.
        updateSelection();

        setCanceledOnTouchOutside(false);
    }

    public interface SexSelectListener {
        void onSexConfirmed(String sex);
    }

}
