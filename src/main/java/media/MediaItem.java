package media;

/**
 * A picked picture: a file the picker wrote, readable by path on every Android version.
 */
public class MediaItem {

    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    /** The path to read from Android 10 on (the picker's own copy, so a plain file). */
    public String getContentPath() {
        return path;
    }

    public String getRealPath() {
        return path;
    }
}
