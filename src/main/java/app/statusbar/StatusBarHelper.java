/*
 * Colors the status and navigation bars according to API level. setStatusBarColor acts only on API
 * 23 and above, calling applyStatusBarFlags with translucent and navigationBar both false. On API
 * 19–20 applyStatusBarFlags sets only the translucent-status flag. On API 21 and above it clears
 * the translucent flags and passes a flag pair plus whether color is 0 to
 * StatusBarUtil.setStatusBarFlags. It then enables system bar background drawing and applies both
 * colors.
 */
package app.statusbar;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 沉浸式状态栏颜色处理
 */
public class StatusBarHelper {

    /**
     * 6.0及以上设置状态栏和导航栏颜色
     **/
    public static void setStatusBarColor(AppCompatActivity activity, int statusBarColor, int navigationBarColor, boolean light) {
        // Below API 23 nothing happens, including on API 21 and 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarFlags(activity, false, false, statusBarColor, navigationBarColor, light);
        }
    }

    /**
     * 兼容4.4以上
     * <p/>
     * 4.4仅设置透明状态栏，5.0以上清除透明标志并设置状态栏和导航栏颜色
     */
    public static void applyStatusBarFlags(AppCompatActivity activity, boolean translucent, boolean navigationBar, int color,
                                           int navigationBarFront, boolean light) {
        try {
            Window window = activity.getWindow();

            // On 19–20 the color arguments are ignored, since Window.setStatusBarColor exists only
            // from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Three of the four flag combinations reach the color step. For example,
                // translucent=false, navigationBar=true takes the third branch and passes (false,
                // true). translucent=true, navigationBar=false returns before any flag or color
                // change.
                if (translucent && navigationBar) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    StatusBarUtil.setStatusBarFlags(activity, true, true, color == 0 ? true :false, light);
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor and
                    // setNavigationBarColor to take effect.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else if (!translucent && !navigationBar) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    StatusBarUtil.setStatusBarFlags(activity, false, false, color == 0 ? true : false, light);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else if (!translucent) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    StatusBarUtil.setStatusBarFlags(activity, false, true, color == 0 ? true : false, light);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else {
                    // 只能透明了
                    return;
                }

                // 设置状态栏和导航栏颜色
                window.setStatusBarColor(color);
                window.setNavigationBarColor(navigationBarFront);
            }
        } catch (Exception e) {
            // Any exception, including one from StatusBarUtil, is printed and swallowed, which can
            // leave the window partly configured.
            e.printStackTrace();
        }
    }
}
