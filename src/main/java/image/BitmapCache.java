/*
 * A two-level bitmap cache keyed by the url's hashCode: soft references in memory, and PNG files
 * under the app cache directory written on a background thread. get checks memory, then the disk
 * file, and finally decodes the url itself as a local file path, putting any hit back into memory.
 * It never downloads, so network loading and the calls to putInMemory and saveToDisk are left to
 * the caller. The constructor needs AppContext.context to be set already.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.BitmapUtils;
import app.IoUtils;

import base.AppContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {

    private String cacheDir;
    private boolean diskCacheAvailable;
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a key
     * that is present can still yield null and force a disk reload.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache;
    private ExecutorService executor;

    public BitmapCache() {
        cacheDir = AppContext.context.getCacheDir().getAbsolutePath() + "/cache_image/";
        memoryCache = new ConcurrentHashMap<>();
        // A single worker thread runs this instance's disk saves one after another, in the order
        // they were submitted.
        executor = Executors.newSingleThreadExecutor();
        File cache = new File(cacheDir);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // If the folder could not be created, disk caching stays off for this instance's lifetime:
        // reads go straight to the url fallback and saveToDisk writes nothing.
        diskCacheAvailable = cache.exists();
    }


    private Bitmap decodeFromDisk(String url, float targetSize) {
        Bitmap bitmap = null;
        if (diskCacheAvailable) {
            String localPath = cacheDir + keyFor(url);
            bitmap = BitmapFactory.decodeFile(localPath);
        }
        if (bitmap == null) {
            // This fallback treats url as a local file path, so for an http url the full-size
            // decodeFile returns null. A target size of 0 means a full decode, and any other value
            // goes to BitmapUtils.decodeScaled; the disk copy above is always decoded unscaled.
            if (targetSize == 0) {
                bitmap = BitmapFactory.decodeFile(url);
            } else {
                bitmap = BitmapUtils.decodeScaled(url, targetSize);
            }
        }
        return bitmap;
    }

    /**
     * A null url throws at trim(). Blank urls all share the empty key, which makes the disk path
     * the folder itself. Other urls use the decimal hashCode, e.g. "abc" gives "96354", so
     * different urls with equal hash codes share one entry.
     */
    private String keyFor(String url) {
        if (TextUtils.isEmpty(url.trim())) {
            return "";
        } else {
            return String.valueOf(url.hashCode());
        }
    }


    public void saveToDisk(String url, Bitmap b) {
        // Returns at once; the file appears later on the executor thread, so a get made straight
        // after may still miss on disk.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (diskCacheAvailable) {
                    BufferedOutputStream stream = null;
                    try {
                        stream = new BufferedOutputStream(new FileOutputStream(new File(cacheDir, keyFor(url))), 2048);
                        // PNG is lossless, so Android ignores the quality argument 50 here.
                        b.compress(Bitmap.CompressFormat.PNG, 50, stream);
                        stream.flush();
                    } catch (Exception e) {

                    } finally {
                        IoUtils.close(stream);
                    }
                }
            }
        });
    }

    private Bitmap getFromMemory(String url) {
        SoftReference<Bitmap> ref = memoryCache.get(keyFor(url));
        if (ref != null) {
            return ref.get();
        } else {
            return null;
        }
    }

    public void putInMemory(String url, Bitmap bitmap) {
        memoryCache.put(keyFor(url), new SoftReference<>(bitmap));
    }


    /**
     * targetSize only affects the fallback decode; a memory hit returns whatever size was first
     * cached for that url, whatever size is asked for now.
     */
    public Bitmap get(String url, int targetSize) {
        Bitmap bitmap = getFromMemory(url);
        if (bitmap == null) {
            bitmap = decodeFromDisk(url, targetSize);
            if (bitmap != null) {
                putInMemory(url, bitmap);
            }
        }
        return bitmap;
    }
}
