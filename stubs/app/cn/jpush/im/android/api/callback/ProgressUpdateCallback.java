// Stand-in for the JMessage SDK's ProgressUpdateCallback (the SDK is not served): the progress of a
// download, 0..1 (1 when done), on the main looper.
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {

    public abstract void onProgressUpdate(double percent);
}
