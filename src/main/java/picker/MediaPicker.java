package picker;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

/**
 * Starts the picture picker for a result: the user picks through the system's document picker and
 * MediaPickerActivity copies each picture into the output folder, so the caller gets plain files.
 * Camera, grid, preview, compression and full-screen settings are taken but not used by this picker.
 */
public class MediaPicker {

    static final String EXTRA_OUTPUT_DIR = "picker.outputDir";
    static final String EXTRA_FILTER = "picker.filter";
    static final String EXTRA_MAX_COUNT = "picker.maxCount";
    static final String EXTRA_PATHS = "picker.paths";

    private final Activity activity;
    private File outputDir;
    private String filter = "*/*";
    private int maxCount = 1;

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker with(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker setOutputDir(File dir) {
        outputDir = dir;
        return this;
    }

    /** A MIME type pattern, e.g. image/*. */
    public MediaPicker setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public MediaPicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MediaPicker setShowCamera(boolean showCamera) {
        return this;
    }

    public MediaPicker setGridCount(int gridCount) {
        return this;
    }

    public MediaPicker setSelectMode(int selectMode) {
        return this;
    }

    public MediaPicker setColumnCount(int columnCount) {
        return this;
    }

    public MediaPicker setCompress(boolean compress) {
        return this;
    }

    public MediaPicker setPreview(boolean preview) {
        return this;
    }

    public MediaPicker setFullScreen(boolean fullScreen) {
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_OUTPUT_DIR, (outputDir != null ? outputDir : activity.getCacheDir()).getAbsolutePath());
        intent.putExtra(EXTRA_FILTER, filter);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The pictures of a picker's result, in the order picked; empty when none. */
    public static List<MediaItem> getResults(Intent data) {
        List<MediaItem> items = new ArrayList<>();
        ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_PATHS);
        if (paths != null) {
            for (String path : paths) items.add(new MediaItem(path));
        }
        return items;
    }

    /** The result the picker gives for these files. */
    static Intent result(ArrayList<String> paths) {
        return new Intent().putStringArrayListExtra(EXTRA_PATHS, paths);
    }
}
