/*
 * Keeps at most one non-cancelable progress dialog per activity, in a weak map. show builds the
 * dialog on first use and shows it; hide and dismiss remove and close it. The fragment variants
 * act on the fragment's activity. register and unregister only pass the subscriber to
 * EventBusHelper.
 */
package loading;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.util.WeakHashMap;

import bus.EventBusHelper;

/**
 * One loading dialog per activity. register/unregister put an object on the event bus once, so
 * that a screen already registered by its base class is not registered twice.
 */
public class LoadingHelper {

    /**
     * Keyed by activity, so each screen has its own dialog.
     */
    private static final WeakHashMap<Activity, Dialog> dialogs = new WeakHashMap<>();

    public static void show(Activity activity) {
        show(activity, 0);
    }

    public static void show(Activity activity, @StringRes int messageId) {
        // A null or finishing activity gets no dialog, since no window can be shown on it.
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new Dialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(40, 40, 40, 40);
            layout.addView(new ProgressBar(activity));
            // messageId 0 means no text. The text is set only when the dialog is built, so a show
            // on an existing dialog keeps the first text.
            if (messageId != 0) {
                TextView message = new TextView(activity);
                message.setText(messageId);
                layout.addView(message);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            dialogs.put(activity, dialog);
        }
        if (!dialog.isShowing()) dialog.show();
    }

    public static void hide(Activity activity) {
        // Removing the entry means the next show builds a fresh dialog, with that call's message.
        Dialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public static void dismiss(Activity activity) {
        hide(activity);
    }

    public static void show(Fragment fragment) {
        show(fragment.getActivity());
    }

    public static void dismiss(Fragment fragment) {
        hide(fragment.getActivity());
    }

    public static void register(Object subscriber) {
        EventBusHelper.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBusHelper.unregister(subscriber);
    }
}
