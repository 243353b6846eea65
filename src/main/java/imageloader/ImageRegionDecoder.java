/*
 * Interface for decoding parts of a large image: initialize opens the Uri and returns its full
 * size, then decodeRegion reads rectangles at a sample size until recycle releases it.
 */
package imageloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface ImageRegionDecoder {
    Point initialize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
    Bitmap decodeRegion(Rect rect, int sampleSize);
    boolean isReady();
    void recycle();
}
