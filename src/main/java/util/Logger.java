package util;

import android.util.Log;

/**
 * Log lines of the push service, under the tag "Logger".
 */
public class Logger {

    public static void d(String format, Object... args) {
        Log.d("Logger", args.length == 0 ? format : EditTextUtil.format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e("Logger", args.length == 0 ? format : EditTextUtil.format(format, args));
    }
}
