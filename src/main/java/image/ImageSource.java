/*
 * Anything that can produce a Bitmap synchronously; ImageTask calls load on its worker thread.
 */
package image;

import android.graphics.Bitmap;

public interface ImageSource {
    Bitmap load();
}
