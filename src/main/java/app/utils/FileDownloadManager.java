package app.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.mds.medanta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.api.APIHandler;
import app.listeners.APIListener;
import okhttp3.ResponseBody;

/**
 * Downloads a file the server lists by URL (an uploaded document) through the app's API client,
 * so the signed-in user's token goes with it, and saves it under the URL's file name in the app's
 * external Downloads folder (the internal files folder when there is no external storage). A
 * snackbar then offers to open it.
 */
public class FileDownloadManager {

    private Activity mActivity;

    public FileDownloadManager(Activity activity) {
        mActivity = activity;
    }

    public void downloadFile(final String url) {
        new APIHandler<ResponseBody>().downloadPrescription(url, new APIListener<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody body, int statusCode) {
                if (statusCode != 200 || body == null) {
                    showDownloadFailed();
                    return;
                }
                // The body is already read into memory; writing the file still stays off the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveFile(body, getFileName(url));
                    }
                }).start();
            }

            @Override
            public void onFailed(Throwable t) {
                if (t instanceof IOException) {
                    SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.no_internet_connection),
                            mActivity.getString(R.string.ok));
                } else {
                    showDownloadFailed();
                }
            }
        });
    }

    private void saveFile(ResponseBody body, String fileName) {
        File directory = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) {
            directory = mActivity.getFilesDir();
        }
        final File file = new File(directory, fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(body.bytes());
            outputStream.close();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SnackBarHandler.getSnackBar().raiseSnackBarForFileView(mActivity.getString(R.string.file_downloaded_successfully),
                            mActivity.getString(R.string.view_label), file.getPath(), mActivity, false);
                }
            });
        } catch (IOException e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadFailed();
                }
            });
        }
    }

    /**
     * The last path segment of the URL, e.g. "report.pdf" for ".../files/report.pdf?token=1".
     */
    private String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null || name.isEmpty() ? "download" : new File(name).getName();
    }

    private void showDownloadFailed() {
        SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.please_try_to_download_again),
                mActivity.getString(R.string.ok));
    }
}
