/*
 * Checks runtime permissions and asks the system only for those not yet held. The system's answer
 * comes back through the activity's or fragment's result handler, which passes it to
 * handleActivityResult or handleFragmentResult. Both reduce it in dispatch to one
 * granted-or-denied call on the PermissionCallback the target implements.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The answer reaches the activity (a PermissionCallback) as
 * onPermissionGranted(code), at once when everything is already granted, or onPermissionDenied.
 */
public class PermissionUtil {

    public static void request(Activity activity, int requestCode, String... permissions) {
        requestPermissions(activity, requestCode, permissions);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // Collects the permissions not yet granted, so the dialog asks only for these; e.g. asking
        // for camera and storage with camera already held requests storage alone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With nothing to ask, the grant is reported at once, and only when the activity
            // implements PermissionCallback; otherwise the call ends silently.
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionGranted(requestCode);
            }
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void handleActivityResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(activity, requestCode, grantResults);
    }

    public static void handleFragmentResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(fragment, requestCode, grantResults);
    }

    private static void dispatch(Object target, int requestCode, int[] grantResults) {
        if (!(target instanceof PermissionCallback)) return;
        // Starts true only for a non-empty result array, so an empty one counts as denied; the
        // loop then turns it false on any single refusal.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            ((PermissionCallback) target).onPermissionGranted(requestCode);
        } else {
            ((PermissionCallback) target).onPermissionDenied(requestCode);
        }
    }
}
