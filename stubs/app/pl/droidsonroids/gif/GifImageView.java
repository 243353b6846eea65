/*
 * Stand-in for android-gif-drawable's GifImageView: an ImageView whose background given in the
 * layout (android:background) becomes a GifDrawable, as the library does for a GIF resource.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wrapBackground();
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        wrapBackground();
    }

    private void wrapBackground() {
        Drawable background = getBackground();
        if (background != null && !(background instanceof GifDrawable)) {
            setBackground(new GifDrawable(background));
        }
    }
}
