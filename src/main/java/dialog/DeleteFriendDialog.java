package dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.dialogs.CommonDialog;

/**
 * Asks whether to delete the friend of the chat (CommonDialog: its confirm button, Ids.r, reports
 * the negative click).
 */
public class DeleteFriendDialog extends CommonDialog {

    public DeleteFriendDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context, "", context.getString(R.string.delete_friend_confirm), new ButtonClickListener() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
                listener.onConfirm();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
