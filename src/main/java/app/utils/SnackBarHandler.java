package app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.mds.medanta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One app-wide handler for snackbars. Each activity hands over its CoordinatorLayout in onCreate
 * (snackBarSetUp), and every later message is shown at the bottom of the latest such layout still
 * in a window. The action
 * label dismisses a plain message; the other variants give the action its own job.
 */
public class SnackBarHandler {

    private static final String FILE_PROVIDER_AUTHORITY = "com.mds.medanta.provider";
    private static SnackBarHandler mSnackBarHandler;
    private CoordinatorLayout mCoordinatorLayout;
    private final List<CoordinatorLayout> mAttachedLayouts = new ArrayList<>();

    private SnackBarHandler() {
    }

    public static SnackBarHandler getSnackBar() {
        if (mSnackBarHandler == null) {
            mSnackBarHandler = new SnackBarHandler();
        }
        return mSnackBarHandler;
    }

    public void snackBarSetUp(CoordinatorLayout coordinatorLayout) {
        if (!mAttachedLayouts.remove(coordinatorLayout)) {
            coordinatorLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    mAttachedLayouts.remove(view);
                    if (!mAttachedLayouts.isEmpty()) {
                        mCoordinatorLayout = mAttachedLayouts.get(mAttachedLayouts.size() - 1);
                    }
                }
            });
        }
        mAttachedLayouts.add(coordinatorLayout);
        mCoordinatorLayout = coordinatorLayout;
    }

    /**
     * A message shown for a few seconds; the action only dismisses it.
     */
    public void raiseSnackBar(String message, String action) {
        final Snackbar snackbar = makeSnackBar(message, Snackbar.LENGTH_LONG);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Stays until the action is tapped, which calls retryClicked.
     */
    public void raiseSnackBarForRetry(String message, String action, final RetryCallListener retryCallListener) {
        Snackbar snackbar = makeSnackBar(message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryCallListener.retryClicked();
            }
        });
        snackbar.show();
    }

    /**
     * Shown after a permission was denied. The action opens this app's page in the system
     * settings, where the permission can be turned on.
     */
    public void raiseSnackBarForRuntimePermissions(final Activity activity, String message, String action) {
        Snackbar snackbar = makeSnackBar(message, Snackbar.LENGTH_LONG);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        snackbar.show();
    }

    /**
     * For a file just saved at filePath. With openNow the file opens at once in a viewer app;
     * otherwise the snackbar's action opens it.
     */
    public void raiseSnackBarForFileView(String message, String action, final String filePath,
                                         final Activity activity, boolean openNow) {
        if (openNow) {
            openFile(activity, filePath);
            return;
        }
        Snackbar snackbar = makeSnackBar(message, Snackbar.LENGTH_LONG);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(activity, filePath);
            }
        });
        snackbar.show();
    }

    /**
     * Stays until the action is tapped, so the user sees that the doctor has no free slot.
     */
    public void raiseSnackBarForNoSlots(String message, String action) {
        final Snackbar snackbar = makeSnackBar(message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    private Snackbar makeSnackBar(String message, int duration) {
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, message, duration);
        snackbar.setActionTextColor(ContextCompat.getColor(mCoordinatorLayout.getContext(), R.color.theme_color));
        return snackbar;
    }

    /**
     * The file is handed to the viewer through the app's FileProvider, with read permission on
     * that one URI. The MIME type comes from the file's extension; without one any viewer may
     * answer.
     */
    private void openFile(Activity activity, String filePath) {
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
        String mimeType = Utils.getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            raiseSnackBar("No Apps Found", "OK");
        }
    }

    public interface RetryCallListener {
        void retryClicked();
    }
}
