package path;

import java.io.File;

import base.AppContext;

/**
 * Folders of the app's own files.
 */
public class PathHelper {

    /** Scratch files (e.g. pictures picked to send); made when missing. */
    public static File getCacheDir() {
        File dir = new File(AppContext.context.getCacheDir(), "media");
        dir.mkdirs();
        return dir;
    }
}
