/*
 * Multipart file body that streams the file in 2 KB chunks and reports the percentage sent.
 * The content type is the file's MIME type by extension (the callers check Utils.getMimeType on
 * the same file before uploading). OkHttp writes the body on its own thread, so the callbacks are
 * posted to the main thread: onProgressUpdate while writing, onFinish when the whole file is
 * written, onError when the file cannot be read (the upload then fails with that exception).
 */
package app.helpers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.utils.Utils;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private File mFile;
    private UploadCallbacks mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(final File file, final UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        String mimeType = Utils.getMimeType(Uri.fromFile(mFile));
        return MediaType.parse(mimeType != null ? mimeType : "application/octet-stream");
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long uploaded = 0;
        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                final int percentage = fileLength == 0 ? 100 : (int) (100 * uploaded / fileLength);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgressUpdate(percentage);
                    }
                });
            }
        } catch (final IOException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinish();
            }
        });
    }

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }
}
