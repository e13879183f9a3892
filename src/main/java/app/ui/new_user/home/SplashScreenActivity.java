/*
 * Shows the splash screen, locks it to portrait and asks the server whether the installed version
 * must be updated, sending the package versionName together with the literal "AndroidPatient". A
 * 200 reply with update flag 1 raises a force-update dialog and schedules no navigation. Every
 * other reply, and every failure, goes to navigateToDashboard, which waits one second and then
 * opens either the Medanta dashboard or MainActivity from the stored token and terms flag. A
 * runtime-permission flow is also defined here: it checks six permissions, requests them under
 * code 100, and on the result either re-runs the update check or shows a retry dialog.
 */
package app.ui.new_user.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.ForceUpdate;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.utils.ForceUpdateDialog;

import com.mds.medanta.R;

import java.io.IOException;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Sent with the permission request; onRequestPermissionsResult matches it as the literal 100,
     * so the two values must change together.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Request code used when the retry dialog opens this app's details page in system settings.
     */
    private static final int REQUEST_PERMISSION_SETTING = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash_screen_activity);
        // The update check is what leads off the splash screen, so every exit runs through its
        // callback.
        checkForForceUpdate();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void checkForForceUpdate() {
        // Stays null if the package lookup throws, and that null is then passed to the API call as
        // the version.
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        APIHandler<ForceUpdate> forceUpdateAPIHandler = new APIHandler<>();
        forceUpdateAPIHandler.callCheckForForceUpdateAPI(SplashScreenActivity.this, "AndroidPatient", version, new APIListener<ForceUpdate>() {
            @Override
            public void onSuccess(ForceUpdate data, int statusCode) {
                if (statusCode == 200) {
                    // A flag of 1 shows the dialog with the server's feature text and does not
                    // navigate, so the user stays behind the dialog on the splash screen.
                    if (data.getUpdateFlag() == 1) {
                        // The callback can arrive after the activity has started finishing, and
                        // attaching a dialog to a window that is going away would fail.
                        if (!SplashScreenActivity.this.isFinishing()) {
                            ForceUpdateDialog.raiseForceUpdateDialog(SplashScreenActivity.this, data.getFeatureText());
                        }

                    } else {
                        navigateToDashboard();
                    }
                } else {
                    // Any status other than 200 still continues startup, so a server error does
                    // not block the app.
                    navigateToDashboard();
                }

            }

            @Override
            public void onFailed(Throwable t) {
                // An IOException and any other failure are handled the same way, and both continue
                // to navigation.
                if (t instanceof IOException) {
                    navigateToDashboard();

                } else {
                    navigateToDashboard();
                }
            }
        });
    }

    /**
     * Returns true only when all six permissions are granted, so one denial among them gives
     * false.
     */
    public boolean checkingPermissionIsEnabledOrNot() {
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int read = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int phoneCall = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        int audio = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        return camera == PackageManager.PERMISSION_GRANTED &&
                read == PackageManager.PERMISSION_GRANTED &&
                write == PackageManager.PERMISSION_GRANTED &&
                phoneState == PackageManager.PERMISSION_GRANTED &&
                phoneCall == PackageManager.PERMISSION_GRANTED &&
                audio == PackageManager.PERMISSION_GRANTED;
    }

    private void RequestMultiplePermission() {
        // The permissions are requested in this order, and onRequestPermissionsResult reads
        // grantResults by positions 0 to 5, so the order must stay matched.
        ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]
                {
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.RECORD_AUDIO
                }, MY_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // First pass: a permission that is denied and has no rationale to show is treated
                // as "don't ask again". The settings-mode dialog opens and the method returns
                // before the all-granted check. For example, CAMERA denied with rationale false
                // calls alertDialogForRuntimePermission(true).
                for (int index = 0; index < permissions.length; index++) {
                    String permission = permissions[index];
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED
                            && !shouldShowRequestPermissionRationale(permission)) {
                        alertDialogForRuntimePermission(true);
                        return;
                    }
                }
                // An empty result, as when the request is interrupted, does nothing. Otherwise six
                // results are expected, in request order.
                if (grantResults.length > 0) {
                    boolean camera = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean read = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean write = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean phoneState = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean phoneCall = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    boolean audio = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                    // When all six are granted, the update check runs again and then leads to
                    // navigation. Any other denial shows the dialog in re-request mode.
                    if (camera && read && write && phoneState && phoneCall && audio) {
                        checkForForceUpdate();
                    } else {
                        alertDialogForRuntimePermission(false);
                    }
                }
                break;
        }
    }

    private void navigateToDashboard() {
        // The 1000 ms delay keeps the splash visible for a second after the update response before
        // routing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String token = Prefs.getToken(getApplicationContext());
                boolean isTermsAccepted=Prefs.getIsTersmAccepted(getApplicationContext());
                // With a token and accepted terms, the dashboard opens with the stored user id as
                // "selected_profile". A token without accepted terms, or no token at all, opens
                // MainActivity. Each branch calls finish(), so Back does not return to the splash.
                if (token != null) {
                    if (isTermsAccepted) {
                        Intent intent = new Intent(getApplicationContext(), MedantaDashboardActivity.class);
                        intent.putExtra("selected_profile", Prefs.getUserId(getApplicationContext()));
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }


    /**
     * neverAskAgain chooses what Retry does: true opens this app's settings page, because the
     * system prompt will no longer appear, and false asks for the permissions again. The dialog is
     * not cancelable, so the user must choose, and Cancel finishes the activity.
     */
    private void alertDialogForRuntimePermission(boolean neverAskAgain) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.runtime_permision_layout, null);
        Button cancel = view.findViewById(R.id.cancel);
        Button retry = view.findViewById(R.id.retry);
        alertBuilder.setView(view);
        // The dialog is created before the listeners are set so that Retry's handler can capture
        // and dismiss it.
        final AlertDialog alertDialog = alertBuilder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (neverAskAgain) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI carrying this app's package name points the settings screen
                    // at this app's own details page.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                } else
                    RequestMultiplePermission();
            }
        });
        alertDialog.show();
    }

}
