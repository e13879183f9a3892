/*
 * Outcome of a runtime permission check made through AndroidRuntimePermissionsHandler: exactly
 * one of the two methods is called.
 */
package app.helpers;

public interface RuntimePermissionCallback {
    void permissionGranted();

    void denied();
}
