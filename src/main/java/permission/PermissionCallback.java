/*
 * Gets the outcome of a permission request, by its request code.
 */
package permission;

public interface PermissionCallback {
    void onPermissionDenied(int requestCode);

    void onPermissionGranted(int requestCode);
}
