/*
 * Copies documents the user picks in the system picker into plain files and returns their paths.
 * onCreate starts ACTION_GET_CONTENT with the caller's MIME filter, and onActivityResult gathers
 * the picked URIs through picked. It copies each with copy until the maximum count is reached,
 * then answers with MediaPicker.result.
 */
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker MediaPicker starts: it opens the system's document picker and copies what the user
 * picks (up to the maximum count) into the output folder, then answers with the files' paths.
 */
public class MediaPickerActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has the system picker pending, so starting it again would
        // open a second one; the pending result still arrives in onActivityResult.
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(getIntent().getStringExtra(MediaPicker.EXTRA_FILTER));
        // Multiple selection is allowed only when more than one picture may come back.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(MediaPicker.EXTRA_MAX_COUNT, 1) > 1);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            File dir = new File(getIntent().getStringExtra(MediaPicker.EXTRA_OUTPUT_DIR));
            dir.mkdirs();
            int max = getIntent().getIntExtra(MediaPicker.EXTRA_MAX_COUNT, 1);
            for (Uri uri : picked(data)) {
                // Stops once max copies have succeeded: with max 3 and five documents picked, a
                // failed copy lets the fourth document take its place.
                if (paths.size() >= max) break;
                // The time plus the count so far keeps the names apart within one batch.
                File file = new File(dir, "pick_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
                if (copy(uri, file)) paths.add(file.getAbsolutePath());
            }
        }
        // No copied file means a cancel, but the paths extra is still set, so getResults gives an
        // empty list either way.
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, MediaPicker.result(paths));
        finish();
    }

    private static List<Uri> picked(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // Multiple selection answers in ClipData, single selection in getData; when neither is
        // present the list stays empty.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private boolean copy(Uri uri, File file) {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // A null stream, an I/O error or a SecurityException from the provider all report
            // false, so that document is left out of the result.
            if (in == null) return false;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
