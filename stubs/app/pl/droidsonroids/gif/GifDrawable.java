/*
 * Stand-in for android-gif-drawable's GifDrawable: the real one decodes GIFs with Android-native
 * code that cannot load on the JVM. This one shows the resource's (placeholder) image and keeps the
 * animation state: start, stop, isPlaying. Only the members the app calls.
 */
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable implements Animatable {

    private final Drawable frame;
    private boolean playing;

    /** Shows the given image; a GIF starts playing as soon as it is shown. */
    public GifDrawable(Drawable frame) {
        this.frame = frame;
        playing = true;
    }

    @Override
    public void start() {
        playing = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) frame.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (frame != null) frame.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame == null ? -1 : frame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame == null ? -1 : frame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (frame != null) frame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (frame != null) frame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
