/*
 * Holds fixed groups of int identifiers named theme, icon, attr, dimen, string and drawable, as
 * public static final arrays with no methods. Their sizes are 5, 1, 23, 4, 1 and 3.
 */
package app.ids;

public final class ResourceIds {
    public static final int[] themeIds = {
            2130968705,
            2130968706,
            2130968707,
            2130968708,
            2130968709};

    public static final int[] iconIds = {
            2130969027
    };

    /**
     * Final fixes only the array references; any code holding an array can still change its
     * elements, and every reader sees the change.
     */
    public static final int[] attrIds = {
            2130968639,
            2130968673,
            2130968674,
            2130968675,
            2130968722,
            2130968889,
            2130969000,
            2130969001,
            2130969002,
            2130969003,
            2130969123,
            2130969124,
            2130969125,
            2130969306,
            2130969307,
            2130969308,
            2130969359,
            2130969361,
            2130969362,
            2130969522,
            2130969523,
            2130969524,
            2130969591
    };

    public static final int[] dimenIds = {
            2130968793,
            2130969180,
            2130969290,
            2130969485
    };

    public static final int[] stringIds = {
            2130969285
    };

    public static final int[] drawableIds = {
            2130968627,
            2130969004,
            2130969560
    };

}
