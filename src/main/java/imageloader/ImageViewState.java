/*
 * Serializable snapshot of a view's scale, center point and orientation, fixed when constructed.
 */
package imageloader;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Holds the scale, center point and orientation of a view.
 *
 */
public class ImageViewState implements Serializable {

    private float scale;

    /**
     * The center is kept as two floats because PointF is not Serializable. getCenter builds a new
     * PointF on each call, so changing that PointF leaves the stored state as it was.
     */
    private float centerX;
    private float centerY;

    private int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getOrientation() {
        return orientation;
    }

    public float getScale() {
        return scale;
    }

}
