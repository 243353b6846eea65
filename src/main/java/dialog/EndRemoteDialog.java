package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;

/**
 * Asks whether to end the remote session a friend is running on this user's toy.
 */
public class EndRemoteDialog extends Dialog implements View.OnClickListener {

    private final EndRemoteDialogListener listener;

    public EndRemoteDialog(@NonNull Context context, EndRemoteDialogListener listener) {
        super(context, R.style.CustomDialog2);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tvMessage)).setText(R.string.end_remote_confirm);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvConfirm) {
            listener.onEndConfirmed();
        }
        dismiss();
    }

    public interface EndRemoteDialogListener {
        void onEndConfirmed();
    }
}
