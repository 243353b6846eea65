package util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The one Handler on the main looper. Delayed jobs are sent as what=code, obj=Runnable, so that
 * they can be cancelled by their code; handleMessage runs them.
 */
public class MainHandler extends Handler {

    private static MainHandler handler;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized Handler get() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new MainHandler();
        }
        return handler;
    }

    public static Handler getInstance() {
        return get();
    }

    public static Handler getHandler() {
        return get();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
