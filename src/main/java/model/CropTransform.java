/*
 * An immutable holder bundling a source rectangle, a target rectangle, a scale factor and a
 * rotation so they travel together. The RectF objects are kept by reference, not copied, so later
 * changes to them show through the getters.
 */
package model;

import android.graphics.RectF;

public class CropTransform {
    private RectF sourceRect;
    private RectF targetRect;
    private float scale;
    private float rotation;

    public CropTransform(RectF sourceRect, RectF targetRect, float scale, float rotation) {
        this.sourceRect = sourceRect;
        this.targetRect = targetRect;
        this.scale = scale;
        this.rotation = rotation;
    }

    public RectF getSourceRect() {
        return sourceRect;
    }

    public float getRotation() {
        return rotation;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    public float getScale() {
        return scale;
    }

}
