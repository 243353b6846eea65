/*
 * Builds one tappable row per title when the dialog is created. It closes the dialog, then reports
 * the tapped row's index to the listener. Rows follow array order, so the index is the title's
 * position; the cancel row only closes.
 */
package selector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;

/**
 * Lets the user choose where a wave to send comes from: one row per title, the index goes to the
 * listener.
 */
public class WaveSelectDialog extends Dialog {

    private final String[] titles;
    private final WaveSelectListener listener;

    public WaveSelectDialog(@NonNull Context context, String[] titles, WaveSelectListener listener) {
        super(context, R.style.CustomDialog2);
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wave_select);
        ViewGroup options = findViewById(R.id.llOptions);
        for (int i = 0; i < titles.length; i++) {
            // Inflated against the container with attachToRoot false, so it gets the container's
            // layout params while addView attaches it; the item layout's root must be a TextView
            // or the cast fails.
            TextView option = (TextView) LayoutInflater.from(getContext()).inflate(R.layout._item_dialog_wave_select, options, false);
            option.setText(titles[i]);
            // A final copy of the loop variable is needed because the lambda cannot capture i
            // itself.
            final int index = i;
            option.setOnClickListener(v -> {
                dismiss();
                listener.onWaveOptionSelected(index);
            });
            options.addView(option);
        }
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
    }

    public interface WaveSelectListener {
        void onWaveOptionSelected(int index);
    }
}
