package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within 500 ms.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClick != 0 && now - lastClick < 500) return;
        lastClick = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
