// Stand-in for the JMessage SDK's ImageContent (the SDK is not served): a picture message. The
// sender's copy points at its own file; the server keeps the picture's bytes (ImServer media) and
// the receiver gets a thumbnail file at once and the original on downloadOriginImage.
package cn.jpush.im.android.api.content;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class ImageContent extends MessageContent {

    /** The download failed: the server holds no such picture, or the file could not be written. */
    public static final int DOWNLOAD_FAILED = 871310;

    private String localPath;
    private final String localThumbnailPath;
    /** The server's id of the picture; null until the message is sent. */
    private String mediaId;

    /** A picture to send, read from this file. */
    public ImageContent(File file) {
        localPath = file.getAbsolutePath();
        localThumbnailPath = localPath;
    }

    /** A received picture: only its thumbnail is here yet. */
    public ImageContent(String mediaId, String localThumbnailPath) {
        this.mediaId = mediaId;
        this.localThumbnailPath = localThumbnailPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /** Fetches the original from the server into the thumbnail's folder; answers on the main looper. */
    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        byte[] bytes = mediaId == null ? null : ImServer.get().media(mediaId);
        File file = new File(new File(localThumbnailPath).getParentFile(), mediaId + ".jpg");
        boolean written = false;
        if (bytes != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
                written = true;
            } catch (IOException e) {
                written = false;
            }
        }
        final boolean ok = written;
        main.post(() -> {
            ProgressUpdateCallback progress = message.getOnContentDownloadProgressCallback();
            if (ok) {
                if (progress != null) {
                    progress.onProgressUpdate(0.5);
                    progress.onProgressUpdate(1.0);
                }
                localPath = file.getAbsolutePath();
                callback.onComplete(0, ImServer.message(0), file);
            } else {
                callback.onComplete(DOWNLOAD_FAILED, "download failed", null);
            }
        });
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }
}
