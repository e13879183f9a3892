package app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.helpers.RuntimePermissionCallback;

/**
 * Checks one dangerous permission before an action that needs it. A held permission calls
 * permissionGranted at once. Otherwise the system dialog is shown and the answer comes back to
 * the callback: the screens don't forward onRequestPermissionsResult, so a headless fragment
 * added to the activity makes the request and receives the result, then removes itself.
 */
public class AndroidRuntimePermissionsHandler {

    private static final String PERMISSION_FRAGMENT_TAG = "runtime_permission_request";

    public static void isCallPhonePermissionEnabled(Activity activity, RuntimePermissionCallback callback) {
        checkPermission(activity, Manifest.permission.CALL_PHONE, callback);
    }

    public static void isCameraPermissionEnabled(Activity activity, RuntimePermissionCallback callback) {
        checkPermission(activity, Manifest.permission.CAMERA, callback);
    }

    /**
     * From Android 13 READ_EXTERNAL_STORAGE is no longer granted to apps; files are picked through
     * the system picker, which hands over a readable content URI without any permission.
     */
    public static void isReadExternalPermissionEnabled(Activity activity, RuntimePermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            callback.permissionGranted();
            return;
        }
        checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, callback);
    }

    /**
     * From Android 10 an app writes its own files directories (where downloads are saved)
     * without WRITE_EXTERNAL_STORAGE, and from Android 11 the permission is never granted.
     */
    public static void isWriteExternalPermissionEnabled(Activity activity, RuntimePermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.permissionGranted();
            return;
        }
        checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    public static void isRecordAudioPermissionEnabled(Activity activity, RuntimePermissionCallback callback) {
        checkPermission(activity, Manifest.permission.RECORD_AUDIO, callback);
    }

    private static void checkPermission(Activity activity, String permission, RuntimePermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
            return;
        }
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.mPermission = permission;
        fragment.mCallback = callback;
        activity.getFragmentManager().beginTransaction()
                .add(fragment, PERMISSION_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Has no view. It asks for mPermission once it is created and passes the answer to
     * mCallback. One recreated by the system after process death has lost both and only
     * removes itself.
     */
    public static class PermissionRequestFragment extends Fragment {

        private static final int REQUEST_CODE = 101;
        private String mPermission;
        private RuntimePermissionCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermission == null || mCallback == null) {
                removeSelf();
                return;
            }
            requestPermissions(new String[]{mPermission}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            removeSelf();
            if (mCallback == null) {
                return;
            }
            // An interrupted request returns empty arrays; that counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCallback.permissionGranted();
            } else {
                mCallback.denied();
            }
            mCallback = null;
        }

        private void removeSelf() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
