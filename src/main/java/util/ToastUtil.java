/*
 * Logs under the tag "Tais" and shows short toasts with the application context. Many public
 * methods are aliases ending in d, log or showText. showText reposts itself to the main thread
 * through MainHandler when called on another thread. On the main thread it cancels the previous
 * toast before showing the new one, so a burst of calls leaves only the latest visible. The static
 * toast field is touched only on the main thread. Loading and release calls forward to
 * LoadingHelper.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.StringRes;

import base.AppContext;
import loading.LoadingHelper;

/**
 * Toasts and log lines. Toasts may be asked for from any thread; they are shown on the main
 * thread, one at a time.
 */
public class ToastUtil {

    private static final String TAG = "Tais";
    private static Toast toast;

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        d(format, args);
    }

    public static void log(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void logDebug(String format, Object... args) {
        d(format, args);
    }

    public static void show(@StringRes int resId) {
        showText(AppContext.context.getString(resId));
    }

    public static void show(String format, Object... args) {
        showText(format(format, args));
    }

    public static void showToast(@StringRes int resId) {
        show(resId);
    }

    public static void showToast(String text) {
        showText(text);
    }

    /**
     * The context argument is ignored; the application context is used.
     */
    public static void showToast(Context context, @StringRes int resId) {
        show(resId);
    }

    public static void showToastRes(@StringRes int resId) {
        show(resId);
    }

    public static void showToastMessage(String text) {
        showText(text);
    }

    public static void showMessage(String format, Object... args) {
        showText(format(format, args));
    }

    public static void showText(final String text) {
        // A null text is dropped without a toast or log.
        if (text == null) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    showText(text);
                }
            });
            return;
        }
        // Cancelling first keeps toasts from queueing up one after another.
        cancel();
        toast = Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /** A loading dialog with a message, shown over the activity until dismissLoading. */
    public static void showLoading(Activity activity, @StringRes int resId) {
        LoadingHelper.show(activity, resId);
    }

    public static void dismissLoading(Activity activity) {
        LoadingHelper.hide(activity);
    }

    /** Releases what this helper holds for the activity (its loading dialog). */
    public static void release(Activity activity) {
        LoadingHelper.hide(activity);
    }

    /** Logs the activity that is alerting (a device connected or disconnected). */
    public static void alert(Activity activity) {
        log("%s alert", activity.getClass().getSimpleName());
    }

    private static String format(String format, Object... args) {
        // Without arguments the string is used as is, so a lone % in plain text does not throw.
        if (format == null || args == null || args.length == 0) return format;
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
