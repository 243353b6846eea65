/*
 * Interface for turning a content Uri into a Bitmap with a Context; implementations may throw when
 * a package is not found or the read fails.
 */
package imageloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface BitmapLoader {
    Bitmap loadBitmap(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
