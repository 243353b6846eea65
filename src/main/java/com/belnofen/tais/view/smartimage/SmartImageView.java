package com.belnofen.tais.view.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import image.ImageTask;
import image.UrlImageSource;

/**
 * An ImageView that loads its image from a path or an http(s) url off the main thread (through
 * image.UrlImageSource and its caches).
 */
public class SmartImageView extends ImageView {

    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    private ImageTask currentTask;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        loadImage(url, 0, 0);
    }

    /** Shows loadingRes while loading, then the image, or fallbackRes when there is none. */
    public void loadImage(String url, final int fallbackRes, int loadingRes) {
        if (currentTask != null) currentTask.setCancelled(true);
        if (loadingRes != 0) setImageResource(loadingRes);
        final ImageTask task = new ImageTask(new UrlImageSource(url), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof Bitmap) {
                    setImageBitmap((Bitmap) msg.obj);
                } else if (fallbackRes != 0) {
                    setImageResource(fallbackRes);
                }
            }
        });
        currentTask = task;
        loader.execute(task);
    }
}
