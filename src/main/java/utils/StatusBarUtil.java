package utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar.
 */
public class StatusBarUtil {

    /** Sets the status bar colour (a colour id); translucent lays the content under the bar. */
    public static void setStatusBar(Activity activity, boolean translucent, int colorRes) {
        if (Build.VERSION.SDK_INT < 21 || colorRes == 0) return;
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        if (translucent) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
