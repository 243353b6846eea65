package dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.dialogs.CommonDialog;

/**
 * Asks whether to end the remote session a friend is running on this user's toy (CommonDialog:
 * its confirm button, Ids.r, reports the negative click).
 */
public class EndRemoteDialog extends CommonDialog {

    public EndRemoteDialog(@NonNull Context context, EndRemoteDialogListener listener) {
        super(context, "", context.getString(R.string.end_remote_confirm), new ButtonClickListener() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
                listener.onEndConfirmed();
            }
        });
    }

    public interface EndRemoteDialogListener {
        void onEndConfirmed();
    }
}
