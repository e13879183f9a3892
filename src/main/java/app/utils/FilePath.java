package app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

/**
 * Turns a URI returned by a file picker, the gallery or the crop screen into a path on the
 * file system. Returns null when there is no path the app may read (a document served by another
 * app, or any content:// URI from Android 10, where scoped storage makes MediaStore paths
 * unreadable); the callers then copy the content through the URI into a file of their own
 * (Utils.downloadFileFromUri).
 */
public class FilePath {

    /**
     * A file:// URI gives its own path; before Android 10 a content:// URI gives the path its
     * provider records in the MediaStore _data column, if any.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return getDataColumn(context, uri);
        }
        return null;
    }

    /**
     * Same answer as getPath: the gallery and crop results are MediaStore content URIs, whose
     * _data column holds the file path.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        return getPath(context, contentUri);
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers that don't know the column throw; the path is then unknown.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
