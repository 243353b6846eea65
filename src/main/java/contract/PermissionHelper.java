package contract;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import permission.PermissionUtil;

/**
 * The permissions the app asks for at login (request code 104): Bluetooth scan and connect from
 * Android 12 on, location before (BLE scans need it there). The answer reaches the activity's
 * onPermissionGranted(104) / onPermissionDenied(104).
 */
public class PermissionHelper {

    public static void request(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionUtil.request(activity, 104, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            PermissionUtil.request(activity, 104, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
}
