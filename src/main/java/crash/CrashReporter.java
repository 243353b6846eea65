package crash;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting. The reporting service is not part of this build: an uncaught exception is
 * logged with the app id and the user tag, then handed to the previous handler.
 */
public class CrashReporter {

    private static String userTag = "";

    public static void init(Context context, String appId, boolean debug) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter) return;
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(appId, previous));
    }

    public static void setUserTag(String tag) {
        userTag = tag;
    }

    private static class Reporter implements Thread.UncaughtExceptionHandler {
        private final String appId;
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(String appId, Thread.UncaughtExceptionHandler previous) {
            this.appId = appId;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e("CrashReporter", "crash app=" + appId + " user=" + userTag + " thread=" + thread.getName(), error);
            if (previous != null) previous.uncaughtException(thread, error);
        }
    }
}
