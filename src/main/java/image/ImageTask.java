/*
 * A Runnable that calls an ImageSource's load on whatever thread executes it. It posts the result
 * to a Handler as a message with what 0 and the bitmap, possibly null, as obj, which the handler
 * receives on its own looper.
 */
package image;

import android.os.Handler;
import android.os.Message;

public class ImageTask implements Runnable {
    private boolean cancelled = false;
    private ImageSource source;
    private Handler handler;

    public ImageTask(ImageSource source, Handler handler) {
        this.source = source;
        this.handler = handler;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        if (source == null || handler == null) {
            return;
        }
        // cancelled is checked only before load starts, so cancelling during a load still delivers
        // the message.
        if (!cancelled) {
            Message msg = Message.obtain(handler, 0, source.load());
            msg.sendToTarget();
        }
    }

}
