/*
 * Decodes image files at a reduced size and rescales bitmaps while keeping their aspect ratio.
 * decodeScaled reads a file's dimensions without decoding pixels and derives a target box from
 * maxWH, capped at 2000 per side. calculateInSampleSize then picks a power-of-two sample size, and
 * the file is decoded with it. applySampleScale resizes that result to exactly the target box and
 * recycles the intermediate. scaleKeepingAspect and toDrawable work on bitmaps already in memory.
 */
package app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class BitmapUtils {

    public static Drawable toDrawable(Resources resources, Bitmap bitmap) {
        if (bitmap == null) return null;
        return new BitmapDrawable(resources, bitmap);
    }


    /**
     * @return 缩放的尺寸
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, String filePath, float width, float height) {
        // Starts at 1 and only ever doubles, so the result is always a power of two.
        int co = 1; //缩放的尺寸
        int h = options.outHeight;
        int w = options.outWidth;
        //如果BitmapFactory.Options获取失败
        if (h == -1 || w == -1) {
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(filePath);
                // Missing EXIF tags fall back to 1, which keeps the size under any target and the
                // factor at 1. An IOException leaves both values at -1, which also gives 1.
                h = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                w = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        //如果高或宽大于 width, height
        if (h > height || w > width) {
            int hc = h / 2;
            int wc = w / 2;
            // 保证是2 的次方
            while ((hc / co) > height && (wc / co) > width) {
                co *= 2;
            }
        }
        return co;
    }

    private static Bitmap applySampleScale(Bitmap src,
                                           float width,
                                           float height,
                                           int inSampleSize) {
        // Whatever the sample size, a bitmap not already at width x height is resized to it.
        if (src != null && src.getWidth() == (int) width && src.getHeight() == (int) height) {
            return src;
        }

        // A null bitmap from a failed decode passes straight through.
        if (src == null) return null;
        // Scales without filtering to the target box truncated to int. If a new object comes back,
        // the decoded source is recycled so that only one copy stays in memory.
        Bitmap bitmap = Bitmap.createScaledBitmap(src, (int) width, (int) height, false);
        if (src != bitmap) {
            src.recycle();
        }
        return bitmap;
    }

    /**
     * Returns null when the file can't be decoded. The shorter side takes maxWH and the longer
     * side follows the ratio: a 3000x4000 portrait with maxWH 1080 gives a 1080x1440 box, and a
     * 4000x3000 landscape gives 1440x1080.
     */
    public static Bitmap decodeScaled(String filePath, float maxWH) {
        //获取图片的宽和高但并不把它加载到内存当中
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int w = options.outWidth;
        int h = options.outHeight;
        float whRatio = (float) w / h;
        float maxWidth;
        float maxHeight;

        if (w < h) {
            System.out.println("666    宽<高");
            // 宽取 maxWH
            maxWidth = maxWH;
            // 保持原始比例
            maxHeight = maxWH / whRatio;
        } else {
            System.out.println("666    宽>=高");
            // 高取 maxWH
            maxHeight = maxWH;
            // 保持原始比例
            maxWidth = maxWH * whRatio;
        }

        // 宽和高都不超过 2000
        if (maxWidth > 2000) {
            maxWidth = 2000;
            maxHeight = 2000 / whRatio;
        }
        // The height check runs after the width cap, so a box can shrink twice: maxWH 3000 on a
        // 1:2 portrait gives 3000x6000, then 2000x4000, then 1000x2000.
        if (maxHeight > 2000) {
            maxHeight = 2000;
            maxWidth = whRatio * 2000;
        }

        Log.i("666 maxWH", maxWidth + " " + maxHeight);

        //再解析图片
        options.inSampleSize = calculateInSampleSize(options, filePath, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        return applySampleScale(bitmap, maxWidth, maxHeight, options.inSampleSize);
    }

    private static boolean isEmpty(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /**
     * Returns null for a null or zero-sized input. The shorter side becomes max and the other side
     * follows the ratio, so a 200x100 bitmap with max 50 becomes 100x50. It enlarges the bitmap
     * when max exceeds the shorter side.
     */
    public static Bitmap scaleKeepingAspect(Bitmap bitmap, float max, boolean recycle) {
        if (isEmpty(bitmap)) return null;
        float w = (float) bitmap.getWidth();
        float h = (float) bitmap.getHeight();
        float ratio = w / h;

        float maxHeight;
        float maxWidth;
        if (w < h) {
            // 宽取 max
            maxWidth = max;
            // 保持原始比例
            maxHeight = max / ratio;
        } else {
            // 高取 max
            maxHeight = max;
            // 保持原始比例
            maxWidth = ratio * max;
        }

        Bitmap dst = Bitmap.createScaledBitmap(bitmap, (int) maxWidth, (int) maxHeight, true);
        // Recycles the input only if asked, and not when dst is the same object (size unchanged).
        if (recycle && dst != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return dst;
    }

}
