/*
 * Looks up colours, strings, pixel sizes and drawables through the app-wide AppContext.context, so
 * callers need no context of their own, but that context must be set before any call. Several
 * methods are aliases that only forward to getDimen or setDrawables.
 */
package util;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.AppContext;

/**
 * Resource values through the application context (usable from view constructors).
 */
public class Dimens {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppContext.context, colorRes);
    }

    public static String getString(int stringRes) {
        return AppContext.context.getString(stringRes);
    }

    /**
     * getDimensionPixelSize rounds to whole pixels, and a non-zero size that would round to 0
     * becomes 1.
     */
    public static int getDimen(int dimenRes) {
        return AppContext.context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return getDimen(dimenRes);
    }

    public static int getDimenPixels(int dimenRes) {
        return getDimen(dimenRes);
    }

    public static int getPixelSize(int dimenRes) {
        return getDimen(dimenRes);
    }

    /**
     * Example: 8 dp at density 2.0 gives 16.0 px, returned as a float with no rounding, unlike
     * getDimen.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppContext.context.getResources().getDisplayMetrics());
    }

    /** Compound drawables from drawable ids, 0 for none, at their intrinsic bounds. */
    public static void setDrawables(TextView view, int left, int top, int right, int bottom) {
        view.setCompoundDrawablesWithIntrinsicBounds(drawable(left), drawable(top), drawable(right), drawable(bottom));
    }

    public static void setDrawable(TextView view, int left, int top, int right, int bottom) {
        setDrawables(view, left, top, right, bottom);
    }

    public static void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        setDrawables(view, left, top, right, bottom);
    }

    private static Drawable drawable(int id) {
        // Id 0 stands for no drawable in that position, so it maps to null instead of a resource
        // lookup.
        return id == 0 ? null : ContextCompat.getDrawable(AppContext.context, id);
    }
}
