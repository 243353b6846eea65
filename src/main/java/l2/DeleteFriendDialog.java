package l2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;

/**
 * Asks whether to delete the friend of the chat.
 */
public class DeleteFriendDialog extends Dialog implements View.OnClickListener {

    private final OnConfirmListener listener;

    public DeleteFriendDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context, R.style.CustomDialog2);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tvMessage)).setText(R.string.delete_friend_confirm);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvConfirm) {
            listener.onConfirm();
        }
        dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
