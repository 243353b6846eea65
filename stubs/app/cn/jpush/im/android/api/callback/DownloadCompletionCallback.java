// Stand-in for the JMessage SDK's DownloadCompletionCallback (the SDK is not served): the end of a
// download, status 0 and the file on success, on the main looper.
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {

    public abstract void onComplete(int status, String message, File file);
}
