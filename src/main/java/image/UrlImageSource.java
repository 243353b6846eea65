/*
 * Loads a bitmap for a url through a shared BitmapCache. On a cache miss with an http or https
 * url, it downloads the image with HttpURLConnection, stores it in memory and queues a disk save.
 * Other urls get only the cache's local-file fallback. radius does double duty: it is the target
 * size for the cache lookup and, when non-zero, the size passed to BitmapUtils.scaleKeepingAspect
 * after download.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.BitmapUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlImageSource implements ImageSource {

    /**
     * Created lazily in load under a class lock, so every instance shares one cache and its single
     * disk-writer thread.
     */
    private static BitmapCache cache;
    private String url;
    private int radius;

    public UrlImageSource(String url) {
        this.url = url;
    }

    public UrlImageSource(String url, int radius) {
        this.url = url;
        this.radius = radius;
    }

    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL imgUrl = new URL(url);
            conn = (HttpURLConnection) imgUrl.openConnection();
            // Timeouts of 5 s to connect and 10 s per read limit how long the loading thread
            // blocks; a timeout is caught below and null is returned.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // Scaling happens before caching, so the memory and disk copies hold the scaled
            // bitmap.
            if (radius != 0) {
                bitmap = BitmapUtils.scaleKeepingAspect(bitmap, radius, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return bitmap;
    }

    @Override
    public Bitmap load() {
        synchronized (UrlImageSource.class) {
            if (cache == null) {
                cache = new BitmapCache();
            }
        }
        Bitmap bitmap = null;
        if (url != null) {
            bitmap = cache.get(url, radius);
            if (bitmap == null) {
                //判断url的开头，如果是以http或https开头，则从网络加载图片
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    bitmap = downloadBitmap(url);
                    if (bitmap != null) {
                        cache.putInMemory(url, bitmap);
                        cache.saveToDisk(url, bitmap);
                    }
                }
            }
        }
        return bitmap;
    }
}
