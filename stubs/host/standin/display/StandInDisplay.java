/*
 * Stand-in for the phone's display. Robolectric lays out an activity's views but, in its default
 * (legacy) graphics mode, never draws them, so views that work from onDraw (the wave views) would
 * stop there. drawFrame draws the activity's window on a bitmap canvas when a view in it has asked
 * to be drawn (invalidated), as the display does on each frame.
 */
package standin.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class StandInDisplay {
    private static Bitmap screen;

    public static void drawFrame(Activity activity) {
        View window = activity.getWindow().getDecorView();
        if (!window.isDirty() || window.getWidth() == 0 || window.getHeight() == 0) return;
        if (screen == null || screen.getWidth() != window.getWidth() || screen.getHeight() != window.getHeight()) {
            screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        window.draw(new Canvas(screen));
    }
}
