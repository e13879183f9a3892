package app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Blocks an app version the server no longer accepts. The dialog can't be dismissed; it shows
 * what the new version brings and its Update button opens this app's page in the store (the web
 * page when no store app is installed). The dialog stays up, so returning without updating still
 * leaves the app blocked.
 */
public class ForceUpdateDialog {

    public static void raiseForceUpdateDialog(final Activity activity, String featureText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Update available");
        builder.setMessage(featureText);
        builder.setCancelable(false);
        builder.setPositiveButton("Update", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Set after show() so a tap does not dismiss the dialog.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }
}
