/*
 * Converts view content into compressed image bytes, samples the solid color of a drawable, and
 * writes cached image data to disk. getBitmapByteArray copies the drawable so that the one the
 * view shows is not changed, then extracts or renders a bitmap. It scales that bitmap down by the
 * screen pixel density, compresses it and recycles it. getColor renders a drawable into a small
 * bitmap and reads its center pixel as an RGB value, while compressImage, saveImage and
 * getSHA256Hash scale, persist and hash image data. Failures are logged and turned into null,
 * false or 0 rather than thrown.
 */
package com.ibm.eo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ibm.eo.EOCore;
import com.ibm.eo.model.TLFCacheFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Image utilities.
 */
public final class ImageUtil {

    private static final int MASK_BITS = 256;
    private static final int ALPHA_BITS = 16777215;
    private static final int LAST_8_BITS = 255;
    private static final int THIRD_ELEMENT = 3;
    private static final int PERCENT = 100;

    private static ImageUtil _myInstance;

    private ImageUtil() {

    }

    /**
     * Get the single instance of ImageUtil.
     *
     * @return ImageUtil
     */
    public static ImageUtil getInstance() {

        // Creates the instance on the first call; the class has no instance fields, so all callers
        // share an empty object.
        if (_myInstance == null) {
            synchronized (ImageUtil.class) {
                _myInstance = new ImageUtil();
            }
        }

        return _myInstance;
    }

    /**
     * Returns a compressed image of the passed in image
     *
     * @param inImage      Image to compressed
     * @param fileName     File name for debugging purposes
     * @param percentage   Percent to reduce the image
     * @param quality      Quality of image
     * @param myCompressor bitmapCompressor value (JPEG, PNG, etc...)
     * @return ByteArrayOutputStream
     */
    public static ByteArrayOutputStream compressImage(final Bitmap inImage, final String fileName, final int percentage, final int quality,
                                                      final Bitmap.CompressFormat myCompressor) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // Reduce to percentage in both axis
            final int width = inImage.getWidth() * percentage / PERCENT, height = inImage.getHeight() * percentage / PERCENT;
            // Each side is scaled by percentage/100 with integer division, so 801x600 at 50 gives
            // 400x300. A side that ends up at 0 makes createScaledBitmap throw, and the method
            // then returns null because the stream was never created.
            final Bitmap out = Bitmap.createScaledBitmap(inImage, width, height, false);
            byteArrayOutputStream = new ByteArrayOutputStream();
            out.compress(myCompressor, quality, byteArrayOutputStream);

            // Frees the scaled copy's pixels once its compressed bytes are in the stream.
            if (out != inImage) {
                out.recycle();
            }
        } catch (final Exception ee) {
            LogInternal.logException(EOCore.getInstance().name(), ee,
                    "Trying to compress image:" + fileName);
        }
        // Null when a step before the stream was created failed; otherwise the stream holds
        // whatever compress wrote.
        return byteArrayOutputStream;
    }

    /**
     * Saves the data of the passed in cache file to its cache directory.
     * Returns true if saved
     *
     * @param cacheFile Cache file object
     * @return true, if saved
     */
    public static Boolean saveImage(final TLFCacheFile cacheFile) {

        Boolean result = false;

        FileOutputStream fileOutputStream = null;
        File dir2Create = null;

        try {
            // getDir creates the named directory in the app's private storage if it does not exist
            // yet. The file name from cacheFile is resolved inside it, and an existing file with
            // that name is overwritten.
            final File cacheDir = EOCore.getApplication().getApplicationContext().getDir(cacheFile.getDirectory(), Context.MODE_PRIVATE);

            dir2Create = new File(cacheDir, cacheFile.getFileName());
            fileOutputStream = new FileOutputStream(dir2Create);

            ((ByteArrayOutputStream) cacheFile.getData()).writeTo(fileOutputStream);
            // Reached only after writeTo succeeded; getData must return a ByteArrayOutputStream,
            // otherwise the cast throws and the save counts as failed.
            LogInternal.log("Saved image to cache:" + dir2Create.getAbsolutePath());
            result = true;
        } catch (final Exception ioException) {
            LogInternal.logException(EOCore.getInstance().name(), ioException,
                    "Trying to save file to cache:" + (dir2Create == null ? "" : dir2Create.getAbsolutePath()));
        } finally {

            try {

                // The stream is closed before the delete check so the file handle is released
                // first.
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                // remove the file when we have problems saving it
                if (!result && dir2Create != null && !dir2Create.delete()) {
                    // Runs only when saving failed and the partial file could not be removed; this
                    // is logged, not retried.
                    LogInternal.log("File was not deleted:" + dir2Create.getAbsolutePath());
                }

            } catch (final Exception ioException) {
                LogInternal.logException(EOCore.getInstance().name(), ioException);
            }
        }
        return result;
    }

    /**
     * converts and scales image with quality percentage and returns a byte array.
     *
     * @param dr    Drawable to convert to byte array
     * @param v     View
     * @param pCT   Compression format
     * @param quality Image Quality
     * @return byte[], of the image
     */
    public static byte[] getBitmapByteArray(final Drawable dr, final View v, final Bitmap.CompressFormat pCT, final int quality) {
        final byte[] returnByteArray;

        try {

            // Stops early when the system reports low memory, since the steps below allocate one
            // or more full-size bitmaps.
            if (isLowMemory()) {
                LogInternal.log("Application has low memory, skipping getBitmapByteArray.", Log.INFO);
                return null;
            }

            Bitmap returnBitmap = null;
            Bitmap sourceBitmap = null;
            Drawable tmpDr = null;

            // Default 1x1 output size, used only if no later branch sets a size.
            int outX = 1, outY = 1;

            // The drawable is copied through its constant state so that the scaling and drawing
            // below work on a new instance, not on the one the view shows.
            if (dr != null && dr.getConstantState() != null) {

                // Up to API 22 the drawable is copied without mutating it first
                if (Build.VERSION.SDK_INT <= 22) {
                    tmpDr = dr.getConstantState().newDrawable();
                } else {
                    // From API 23 on, dr is made mutable with mutate() before its constant state
                    // is copied.
                    tmpDr = dr.mutate().getConstantState().newDrawable();
                }
            }

            // if the tmpDr is StateListDrawable, use getCurrent()
            if (tmpDr != null && tmpDr instanceof StateListDrawable) {
                // A state list is reduced to the drawable for its current state, which is what the
                // view is showing.
                tmpDr = tmpDr.getCurrent();
            }
            if (tmpDr == null && dr != null) {
                // A drawable without a constant state cannot be copied this way, so its current
                // drawable is mutated and used directly.
                tmpDr = dr.getCurrent().mutate();
            }

            // without a drawable, take the one held by the image view
            if (tmpDr == null && dr == null && v instanceof AppCompatImageView) {
                // Used only when no drawable was passed at all.
                tmpDr = ((AppCompatImageView) v).getDrawable();
            }

            // Without the environmental data service, a density of 1 leaves view sizes unchanged.
            float pixDensity = 1;
            if (EOCore.getEnvironmentalDataService() != null) {
                pixDensity = EOCore.getEnvironmentalDataService().getPixelDensity();
            }

            // we check if the drawable has a bitmap
            if (tmpDr != null) {
                // Check if the Drawable is a BitmapDrawable
                if (tmpDr instanceof BitmapDrawable && ((BitmapDrawable) tmpDr).getBitmap() != null) {
                    // Extract the Bitmap from the Drawable
                    returnBitmap = ((BitmapDrawable) tmpDr).getBitmap();
                    sourceBitmap = returnBitmap;
                    // An immutable bitmap is copied into a mutable ARGB_8888 bitmap before any
                    // scaling.
                    if (!returnBitmap.isMutable()) {
                        returnBitmap = returnBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    if (v != null) {
                        // Output size is divided by pixel density

                        // View could have a size of zero at start and if so, we want to use the drawable dimensions instead of the view
                        if (v.getHeight() > 0 && v.getWidth() > 0) {
                            // The output is in density-independent units: a 300x150 view at
                            // density 2.0 gives 150x75.
                            outX = Math.round(v.getWidth() / pixDensity);
                            outY = Math.round(v.getHeight() / pixDensity);
                        } else {
                            // Used when the view has not been laid out yet; an intrinsic size of
                            // 96x96 at density 3.0 gives 32x32.
                            outX = Math.round(tmpDr.getIntrinsicWidth() / pixDensity);
                            outY = Math.round(tmpDr.getIntrinsicHeight() / pixDensity);
                        }

                        // Button can have images attached, so we don't want to resize
                        if ((!(v instanceof Button))
                                || (v instanceof Button
                                && (((Button) v).getCompoundDrawables() == null
                                || ((Button) v).getCompoundDrawables().length == 0))) {
                            // Any view that is not a button is scaled; a button is scaled only
                            // when getCompoundDrawables returns null or an empty array.
                            returnBitmap = Bitmap.createScaledBitmap(returnBitmap, outX, outY, false);
                        }
                    }
                } else { // If the drawable isn't a bitmap we check the other types of drawables

                    // A nine-patch is replaced by a fresh copy from its own mutated state and then
                    // goes through the drawing path below.
                    if (tmpDr instanceof NinePatchDrawable && tmpDr.getConstantState() != null) {
                        // Convert 9patch
                        tmpDr = ((NinePatchDrawable) tmpDr).mutate().getConstantState().newDrawable();
                    }

                }

                // Every drawable that is not a bitmap drawable is rendered into a new bitmap,
                // including the nine-patch copy above.
                if (tmpDr != null && !(tmpDr instanceof BitmapDrawable)) {
                    if (v != null) {
                        // For a view of size 0 nothing is allocated here, and the method later
                        // returns null.
                        if (v.getWidth() > 0 && v.getHeight() > 0) {
                            returnBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                            outX = Math.round(v.getWidth() / pixDensity);
                            outY = Math.round(v.getHeight() / pixDensity);
                        }
                    } else {
                        // Without a view, the drawable's intrinsic size sets both the bitmap size
                        // and the scaled output size.
                        returnBitmap = Bitmap.createBitmap(tmpDr.getIntrinsicWidth(), tmpDr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        outX = Math.round(tmpDr.getIntrinsicWidth() / pixDensity);
                        outY = Math.round(tmpDr.getIntrinsicHeight() / pixDensity);
                    }

                    if (returnBitmap != null) {
                        final Canvas canvas = new Canvas(returnBitmap);

                        // For color drawables we use a paint and fill with color
                        if (tmpDr instanceof ColorDrawable) {

                            // A color drawable is painted as a fill over the whole canvas rather
                            // than drawn.
                            final Paint paint = new Paint();
                            paint.setColor(((ColorDrawable) tmpDr).getColor()); // Set the color
                            paint.setStyle(Paint.Style.FILL); // Set to fill style
                            canvas.drawPaint(paint); // Fill the canvas with my color

                        } else {

                            // Draw for other types of drawables
                            tmpDr.draw(canvas);
                        }

                        // Button can have images attached, so we don't want to resize
                        if ((v != null && v.getWidth() > 0 && v.getHeight() > 0 && !(v instanceof Button))
                                || (v instanceof Button &&
                                (((Button) v).getCompoundDrawables() == null
                                        || ((Button) v).getCompoundDrawables().length == 0))) {
                            // Scales the rendered bitmap down to the density-independent size;
                            // buttons follow the same compound-drawable rule as above.
                            returnBitmap = Bitmap.createScaledBitmap(returnBitmap, outX, outY, false);
                        }
                    }
                }
            } else if (hasSpannedStringImage(v)) {    // no drawable but it is spanned string that may have image
                // hasSpannedStringImage only checks that the first character is neither a letter
                // nor a digit, so "$5 off" passes while "Sale" and "5 items" do not; in that case
                // the whole view is drawn.
                outX = Math.round(v.getWidth() / pixDensity);
                outY = Math.round(v.getHeight() / pixDensity);

                // Nothing is drawn for a view that has not been measured yet, which leads to a
                // null result.
                if (v.getMeasuredHeight() > 0) {
                    returnBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(returnBitmap);
                    v.draw(canvas);
                    returnBitmap = Bitmap.createScaledBitmap(returnBitmap, outX, outY, false);
                }
            }

            // returnBitmap is still null when neither a drawable nor qualifying text produced an
            // image, and the method then returns null.
            if (returnBitmap != null) {

                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                // React Native images and spanned string images are compressed at full quality
                if ((v != null && "ReactImageView".equals(v.getClass().getSimpleName())) || hasSpannedStringImage(v)) {
                    // In this branch the quality argument is ignored; every other view is
                    // compressed with the quality passed in.
                    returnBitmap.compress(pCT, PERCENT, byteArrayOutputStream);
                } else {
                    returnBitmap.compress(pCT, quality, byteArrayOutputStream);
                }

                // The bytes are copied out before the stream is closed and the bitmap recycled.
                returnByteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                // Frees the bitmap's pixels once its bytes have been copied out, unless it is the
                // drawable's own bitmap.
                if (returnBitmap != sourceBitmap) {
                    returnBitmap.recycle();
                }
            } else {
                return null;
            }

        } catch (final Exception ioException) {
            // Any failure, including bitmap allocation with invalid sizes, ends with a null
            // result.
            LogInternal.logException(EOCore.getInstance().name(), ioException);
            return null;
        }
        return returnByteArray;
    }

    /**
     * Reads the low-memory flag from ActivityManager.MemoryInfo, which describes the whole device,
     * not only this app.
     */
    private static boolean isLowMemory() {
        final ActivityManager activityManager =
            (ActivityManager) EOCore.getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.lowMemory;
    }


    /**
     * Returns the drawable color, sampled from its center pixel
     *
     * @param drawable drawable image
     * @return long color value
     */
    public static long getColor(final Drawable drawable) {

        // 0 is the result for null input, for failures, and for state-list contents not handled
        // below.
        long color = 0;

        if (drawable == null) {
            return 0;
        }
        try {
            // For a state list only the drawable of the current state is sampled; current
            // drawables of other types leave the color at 0.
            if (drawable instanceof StateListDrawable) {

                if (drawable.getCurrent() instanceof NinePatchDrawable
                        || drawable.getCurrent() instanceof GradientDrawable) {

                    color = getColorHelper(drawable.getCurrent());

                } else if (drawable.getCurrent() instanceof ColorDrawable) {
                    color = getColorHelper((ColorDrawable) drawable.getCurrent());
                } else if (Build.VERSION.SDK_INT >= 21 && drawable.getCurrent() instanceof RippleDrawable) {
                    // A ripple is sampled through its own current drawable; the version check
                    // keeps RippleDrawable from being referenced below API 21.
                    color = getColorHelper(((RippleDrawable) drawable.getCurrent()).getCurrent());
                }

            } else {
                // Any other drawable is rendered and sampled as it is.
                color = getColorHelper(drawable);
            }

        } catch (final Exception e) {
            LogInternal.logException(EOCore.getInstance().name(), e);
        }
        return color;
    }

    /**
     * Renders the drawable into a bitmap and returns the center pixel's RGB with the alpha
     * removed: a 10x10 bitmap is read at (5,5) and a 1x1 bitmap at (0,0), and a pixel of
     * 0x80FF0000 gives 0xFF0000.
     */
    private static long getColorHelper(final Drawable drawable) {
        // Layer, ripple and React background drawables get a 10x10 canvas when they have no
        // intrinsic size, so the sample comes from the middle rather than from a corner.
        final boolean horizFlag = (drawable instanceof LayerDrawable)
                || "RippleDrawable".equals(drawable.getClass().getSimpleName())
                || "ReactViewBackgroundDrawable".equals(drawable.getClass().getSimpleName());

        Bitmap currentBitmap;
        final Canvas c;
        // Use the intrinsic size when available
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {

            // The intrinsic size is used only when both sides are positive; a ColorDrawable
            // reports -1 and gets the fallback size.
            currentBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            currentBitmap = Bitmap.createBitmap(horizFlag ? 10 : 1, horizFlag ? 10 : 1, Bitmap.Config.ARGB_8888);
        }

        c = new Canvas(currentBitmap);

        // a ninepatch Drawable is drawn from a new instance sized to the canvas
        if (drawable instanceof NinePatchDrawable && drawable.getConstantState() != null) {

            NinePatchDrawable tmpDr;
            tmpDr = (NinePatchDrawable) drawable.getConstantState().newDrawable();
            // The copy's bounds are set to the whole canvas so the nine-patch stretches to fill it
            // and the sampled center lies inside it.
            tmpDr.setBounds(0, 0, c.getWidth(), c.getHeight());
            tmpDr.draw(c);
        } else {

            // Other drawables are drawn with their current bounds, so the sampled pixel depends on
            // those bounds.
            drawable.draw(c);
        }

        // Sample the center pixel and drop the alpha channel
        return currentBitmap.getPixel(currentBitmap.getWidth() > 1
                        ? currentBitmap.getWidth() / 2 : 0,
                currentBitmap.getHeight() > 1 ? currentBitmap.getHeight() / 2 : 0)
                & 0xFFFFFFL;
    }

    /**
     * Calculates a SHA-256 hash on a byte array
     *
     * @param body content to get a hash for
     * @return String.
     */
    public static String getSHA256Hash(final byte[] body) {
        try {
            // Null input returns null without computing a digest.
            if (body == null) {
                return null;
            }
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(body);
            final byte[] bytes = messageDigest.digest();
            // Signum 1 makes the digest read as a positive number, so toString(16) gives plain hex
            // without a minus sign but drops leading zero digits.
            final BigInteger bigInt = new BigInteger(1, bytes);
            final StringBuilder _hash = new StringBuilder(bigInt.toString(16));
            // Restores leading zeros by inserting '0' at the front while the string is shorter
            // than the 64 hex characters of a SHA-256 digest.
            while (_hash.length() < 64) {
                _hash.insert(0, '0');
            }
            // The hex digits are upper-cased using the default locale.
            return _hash.toString().toUpperCase(Locale.getDefault());
        } catch (final Exception ex) {
            // Errors such as an unavailable algorithm are printed, and the method then returns
            // null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Checks if this is a spanned string and any part of the first character is an image and not a letter
     *
     * @param v the view being extracted
     * @return boolean if there is an image in the text
     */
    public static boolean hasSpannedStringImage(final View v) {
        // Check first character of text to see that it is not a letter
        return v instanceof TextView
                && ((TextView) v).length() > 0
                && !Character.isLetter(((TextView) v).getText().charAt(0))
                && !Character.isDigit(((TextView) v).getText().charAt(0));
    }

}
