/*
 * Captures a View into an ARGB bitmap and compresses it using the configured format, size
 * percentage and quality percentage. snapShot wraps the image in a full-screen Layout message
 * queued in TLFCache, while embededSnapShotHelper paints text labels over the capture and returns
 * the raw bytes. In both paths the view's draw is posted to the main looper, and the calling
 * thread goes on to work with the same bitmap. The embedded path can resample through
 * decodeSampledBitmapFromBytes and calculateInSampleSize, with the target dpi chosen by
 * getDisplayDensity from config. getPosition builds the labelled rectangles that
 * embededSnapShotHelper later draws under a key.
 */
package com.tl.uic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.ibm.eo.EOCore;
import com.ibm.eo.util.ImageUtil;
import com.tl.uic.TLFCache;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.Image;
import com.tl.uic.model.Layout;
import com.tl.uic.model.Position;
import com.tl.uic.model.Style;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This class provides methods to enhance the image based functionality for the
 * SDK and the image functionality for client developers
 * 
 * 
 */
public final class EnhancedImageUtil {

	// Image density related definitions
	public static final float DENSITY_1 = 1.0f; // Mdpi
	public static final float DENSITY_2 = 2.0f; // Xhdpi
	/**
	 * Multipliers compared for exact equality against the ScreenShotPixelDensity config value in
	 * getDisplayDensity; 3.0 is the threshold at or above which DENSITY_XXXHIGH is chosen.
	 */
	public static final float DENSITY_2_5 = 2.5f;
	public static final float DENSITY_3 = 3.0f;
	/**
	 * dpi returned by getDisplayDensity for a configured multiplier of 3.0 or more.
	 */
	public static final int DENSITY_XXXHIGH = 640;

	/**
	 * Returned by getDisplayDensity when the config value matches none of the multipliers, for
	 * example 1.5 or 0.
	 */
	public static final int DEFAULT_DENSITY_DPI = 240; // DisplayMetrics.DENSITY_HIGH

	/**
	 * Font size stored in Position width by getPosition for views that are not TextViews.
	 */
	private static final int DEFAULT_TEXT_SIZE = 40;

	/**
	 * Milliseconds embededSnapShotHelper sleeps so the draw it posted to the main thread can run
	 * before labels are painted and the bitmap is compressed.
	 */
	private static final int DRAW_SLEEP = 150;

	/**
	 * Divisor that turns the PercentOfScreenshotsSize value into a fraction of the bitmap
	 * dimensions.
	 */
	private static final int PERCENT = 100;

	/**
	 * Created lazily by getInstance; every utility in the class is static and does not use it.
	 */
	private static volatile EnhancedImageUtil _myInstance = null;

	private EnhancedImageUtil() {

	}

	/**
	 * Utility method to be used from other classes when an instance of this
	 * class is needed
	 * 
	 * @return reference to a singleton instance of this class
	 */
	public static EnhancedImageUtil getInstance() {

		if (_myInstance == null) {
			synchronized (EnhancedImageUtil.class) {
				if (_myInstance == null) {
					_myInstance = new EnhancedImageUtil();
				}
			}
		}
		return _myInstance;

	}

	/**
	 * Only a case-insensitive "PNG" gives "png"; every other value, null included, gives "jpg".
	 */
	public static String getImageType() {
		String eoImageType = EOCore.getConfigItemString("ScreenshotFormat",
				TealeafEOLifecycleObject.getInstance());
		String retVal = "jpg";

		if ("PNG".equalsIgnoreCase(eoImageType)) {
			retVal = "png";
		}

		return retVal;
	}

	/**
	 * Percentage of the bitmap's width and height to keep, passed to ImageUtil.compressImage and
	 * multiplied into the resample target in embededSnapShotHelper.
	 */
	public static Integer getPercentOfScreenshotsSize() {
		return EOCore.getConfigItemInt("PercentOfScreenshotsSize",
				TealeafEOLifecycleObject.getInstance());
	}

	/**
	 * Quality percentage handed to ImageUtil.compressImage.
	 */
	public static Integer getPercentToCompressImage() {
		return EOCore.getConfigItemInt("PercentToCompressImage",
				TealeafEOLifecycleObject.getInstance());
	}

	/**
	 * Perform a screenshot of the viewOnTop and log the event.
	 * 
	 * @param viewOnTop
	 * @param fileName
	 *            (Optional : if you do not want to use the LogicalPage Name)
	 * @param strDeviceId
	 * @param strClassName
	 */
	public static Boolean snapShot(final View viewOnTop, String fileName,
			String strDeviceId,
			String strClassName) {
		Boolean bFlag = false;
		// The capture runs only when Tealeaf is enabled and an application context exists;
		// otherwise false is returned without touching the view.
		if (Tealeaf.isEnabled() && Tealeaf.getApplication() != null
				&& Tealeaf.getApplication().getApplicationContext() != null)
			bFlag = EnhancedImageUtil.snapShotHelper(viewOnTop, fileName,
					strDeviceId, strClassName);
		return bFlag;
	}

	private static Boolean snapShotHelper(
			final View viewOnTop, String fileName,
			final String strDeviceId,
			final String strClassName) {
		Boolean bFlag = false;

		if (viewOnTop == null) {
			return bFlag;
		}

		try {

			// Take a screenshot of the top level view (Note: use of this
			// method means screenshot may look different from actual screen,
			// see android.view.View cacheColor)
			Bitmap bitmap = Bitmap.createBitmap(viewOnTop.getWidth(),
					viewOnTop.getHeight(), Bitmap.Config.ARGB_8888);

			// Check to see if the bitmap is still intact
			if (bitmap == null) {
				com.ibm.eo.util.LogInternal
						.log("Could not take screenshot, view was garbage collected for "
								+ fileName);
				return bFlag;
			}

			// The canvas wraps the bitmap; the view is drawn into it on the main thread through
			// the posted Runnable, with the drawing cache on only for that draw.
			final Canvas canvas = new Canvas(bitmap);
			final CountDownLatch drawDone = new CountDownLatch(1);
			Runnable drawTask = new Runnable() {
				public void run() {
					try {
						viewOnTop.setDrawingCacheEnabled(true);
						viewOnTop.draw(canvas);
						viewOnTop.setDrawingCacheEnabled(false);
					} finally {
						drawDone.countDown();
					}
				}
			};
			if (Looper.myLooper() == Looper.getMainLooper()) {
				drawTask.run();
			} else {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(drawTask);
				drawDone.await();
			}

			Date nowTime = new Date();
			// Timestamp with milliseconds and zone offset, used only to build a file name when
			// none was given.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
			String timeStamp = sdf.format(nowTime);

			String strFinalPageName = fileName;
			// An empty or null fileName falls back to the logical page: with page "Home" the file
			// becomes "Home_" plus the timestamp, while the layout name stays "Home".
			if (fileName == null || "".equals(fileName)) {
				fileName = Tealeaf.getCurrentLogicalPage() + "_" + timeStamp;
				strFinalPageName = Tealeaf.getCurrentLogicalPage();
			}

			ByteArrayOutputStream bos = ImageUtil.compressImage(bitmap,
					fileName, getPercentOfScreenshotsSize(),
					getPercentToCompressImage(), getCompressFormat());
			byte[] byteImg = bos.toByteArray();
			Image img = new Image(byteImg);
			img.setMimeExtension(getImageType());

			// The layout carries the page name, the caller's class name and the device orientation
			// and size taken from the environmental data service.
			Layout l = new Layout();
			l.setName(strFinalPageName);
			l.setClassName(strClassName);
			l.setOrientation(EOCore.getEnvironmentalDataService()
					.getPageOrientation());
			l.setDeviceHeight(EOCore.getEnvironmentalDataService().getHeight());
			l.setDeviceWidth(EOCore.getEnvironmentalDataService().getWidth());

			Style style = new Style();
			style.setBgColor(0xFFFFFFFF);
			l.setStyle(style);

			BaseTarget control = new BaseTarget();
			control.setStyle(style);
			control.setId(Tealeaf.getPropertyName(viewOnTop));
			control.setImage(img);
			Position position = new Position();
			position.setX(0);
			position.setY(0);
			// The single control covers the whole device from the origin; its height and width are
			// rounded from the layout's device dimensions.
			position.setHeight(Math.round(l.getDeviceHeight()));
			position.setWidth(Math.round(l.getDeviceWidth()));
			control.setPosition(position);
			control.setSubType("Object");
			control.setType("View");
			control.setTlType("canvas");
			l.getControls().add(control);

			// The method's result is whatever TLFCache.addMessage returns for this layout.
			bFlag = TLFCache.addMessage(l);

			// The bitmap is released only after its pixels have been compressed into byteImg.
			bitmap.recycle();
			Tealeaf.logCustomEvent("Screenshot Taken for file: " + fileName);

		} catch (Exception e) {

			LogInternal.logException(e,
					"Error in EnhancedImageUtil taking screenshot.");

		}
		return bFlag;
	}

	/**
	 * PNG unless getImageType reports "jpg"; because getImageType returns only "png" or "jpg",
	 * this follows the ScreenshotFormat config.
	 */
	public static Bitmap.CompressFormat getCompressFormat() {

		Bitmap.CompressFormat cmp = Bitmap.CompressFormat.PNG;
		String format = getImageType();

		if ("jpg".equalsIgnoreCase(format)) {
			cmp = Bitmap.CompressFormat.JPEG;
		}

		return cmp;
	}

	/**
	 * Take a screenshot of the view and draw the labels of the positions
	 * stored under the key onto it.
	 * 
	 * @param key
	 * @param viewOnTop
	 * @param positionsByKey
	 * @return the compressed image bytes, or null on failure
	 */
	public static byte[] embededSnapShotHelper(final String key,
			final View viewOnTop, Map<String, List<Position>> positionsByKey) {

		byte[] byteImg = null;
		try {
			// A zero-sized view returns null here, because Bitmap.createBitmap rejects zero width
			// or height.
			if (viewOnTop.getWidth() <= 0 || viewOnTop.getHeight() <= 0) {
				com.ibm.eo.util.LogInternal
						.log("Screenshot:  View's width and height must be > 0.");
				return null;
			}
			// Get the correct Bitmap sizing according to the current screen
			// density
			int displayDensity = EnhancedImageUtil.getDisplayDensity();

			// Each bitmap dimension is the smaller of the device and view sizes; a 1080x1920
			// device with a 1080x1700 view gives 1080x1700.
			int h = EOCore.getEnvironmentalDataService().getHeight() > viewOnTop
					.getHeight() ? viewOnTop.getHeight() : EOCore
					.getEnvironmentalDataService().getHeight();
			Bitmap bitmap = Bitmap.createBitmap(EOCore
					.getEnvironmentalDataService().getWidth() > viewOnTop
					.getWidth() ? viewOnTop.getWidth() : EOCore
					.getEnvironmentalDataService().getWidth(), h,
					Bitmap.Config.ARGB_8888);

			final Canvas canvas = new Canvas(bitmap);
			Handler h2 = new Handler(Looper.getMainLooper());
			h2.post(new Runnable() {
				public void run() {
					viewOnTop.draw(canvas);
				}
			});

			// give enough time for drawing cache to take place
			Thread.sleep(DRAW_SLEEP);

			// A second canvas on the same bitmap paints the labels over the captured view.
			Canvas canvasScreenShot = new Canvas(bitmap);
			TextPaint paintText = new TextPaint();
			paintText.setColor(Color.WHITE);
			paintText.bgColor = Color.BLACK;
			paintText.setStyle(Paint.Style.FILL);

			TextPaint paintBg = new TextPaint();
			// The light gray fill covers each label's rectangle before its text is drawn.
			paintBg.setColor(Color.LTGRAY);
			paintBg.setStyle(Paint.Style.FILL);

			List<Position> lstPositions = positionsByKey.get(key);

			for (Position position : lstPositions) {
				// getPosition stores a font size in Position width, so it becomes the text size
				// here.
				paintText.setTextSize(position.getWidth());

				Rect rect = position.getRect();

				canvasScreenShot.drawRect(rect, paintBg);
				float horizontalPos = rect.left;
				// The first baseline sits one text size below the rectangle top; with top 100 and
				// size 40 it is 140, and each later line moves down by descent minus ascent.
				float verticalPos = rect.top + paintText.getTextSize();

				String[] lines = position.getLabel().split("\n");

				for (String line : lines) {
					canvasScreenShot.drawText(line, horizontalPos, verticalPos,
							paintText);
					verticalPos += paintText.descent() - paintText.ascent();
				}
			}

			// The key's positions are dropped once drawn, so a later capture under the same key
			// does not repeat them.
			if (positionsByKey.containsKey(key))
				positionsByKey.remove(key);

			// If the current Bitmap's density is really low compared to the
			// device, re-sample the bytes so that the Bitmap fit's more normal
			// ratios
			if (viewOnTop.getContext().getResources().getDisplayMetrics().densityDpi > displayDensity) {
				// The intermediate image is compressed at 100 percent size and quality so only the
				// resample step reduces it.
				ByteArrayOutputStream bos = ImageUtil.compressImage(bitmap,
						"testScreenShotBase64Task1", 100, 100,
						getCompressFormat());
				byteImg = bos.toByteArray();
				bos.close();

				// The target is width times percent over 100 in integer math; 1080 at 50 percent
				// gives 540.
				Bitmap fullSizeBitmap = bitmap;
				bitmap = EnhancedImageUtil.decodeSampledBitmapFromBytes(byteImg,
						bitmap.getWidth()
								* EnhancedImageUtil
										.getPercentOfScreenshotsSize()
								/ EnhancedImageUtil.PERCENT,
						bitmap.getHeight()
								* EnhancedImageUtil
										.getPercentOfScreenshotsSize()
								/ EnhancedImageUtil.PERCENT, displayDensity);
				fullSizeBitmap.recycle();
			}

			// Final compression uses the configured percentages, on the resampled bitmap when that
			// branch ran.
			ByteArrayOutputStream bos = ImageUtil.compressImage(bitmap,
					"testScreenShotBase64Task1",
					getPercentOfScreenshotsSize(),
					getPercentToCompressImage(), getCompressFormat());
			byteImg = bos.toByteArray();
			bos.close();

			// Clean up the resources by stating that we no longer need bitmap.
			bitmap.recycle();
		} catch (Exception e) {
			com.ibm.eo.util.LogInternal.logException(
					TealeafEOLifecycleObject.getInstance().name(), e);
		}
		return byteImg;
	}

	/**
	 * Utility method to create a new Bitmap and scale it to a certain height
	 * 
	 * @param byteArray
	 *            the Byte array which represents image data that needs to be
	 *            scaled
	 * @param desiredWidth
	 *            the desired with of the image
	 * @param desiredHeight
	 *            the desired height of the image
	 * @param screenDensity
	 *            the density in dpi, from DisplayMetrics
	 * @return a scaled Bitmap
	 */
	public static Bitmap decodeSampledBitmapFromBytes(byte[] byteArray,
			int desiredWidth, int desiredHeight, int screenDensity) {
		Bitmap retVal = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length,
					options);

			// Calculate inSampleSize
			options.inSampleSize = EnhancedImageUtil.calculateInSampleSize(
					options, desiredWidth, desiredHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inDither = false;
			// A null preferred config lets the decoder choose; setting inDensity to
			// DENSITY_DEFAULT (160) and the target to screenDensity scales the sampled image by
			// screenDensity/160, so 320 doubles it.
			options.inPreferredConfig = null;
			options.inScreenDensity = screenDensity;
			options.inTargetDensity = screenDensity;
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

			// retVal stays null if decoding fails or any step throws.
			retVal = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length, options);
		} catch (Exception e) {
			com.ibm.eo.util.LogInternal.logException(
					TealeafEOLifecycleObject.getInstance().name(), e);
		}

		return retVal;
	}

	/**
	 * Utility method which calculates a power-of-two sample size for decoding
	 * a Bitmap close to the requested dimensions.
	 * 
	 * @param options
	 *            BitmapFactory.Options which contain the current Bitmap's
	 *            meta-data
	 * @param reqWidth
	 *            the desired image width
	 * @param reqHeight
	 *            the desired image height
	 * @return a scaling factor (inSampleSize, [1,2,4,8,...])
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			final int reqWidth, final int reqHeight) {
		final int RATIO = 2;

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within the requested size keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int halfHeight = height / RATIO;
			final int halfWidth = width / RATIO;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both height and width larger than the requested height and
			// width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= RATIO;
			}
		}
		return inSampleSize;
	}

	public static Position getPosition(View view, String value) {

		Rect r = new Rect();
		// The rect is in global screen coordinates, clipped to the visible part of the view.
		view.getGlobalVisibleRect(r);

		Position position = new Position();
		position.setRect(r);

		// Try to get the proper fontsize for the view
		if (view instanceof TextView) {
			// The TextView's pixel text size is stored in the width field, which
			// embededSnapShotHelper reads as the label font size.
			position.setWidth((int) ((TextView) view).getTextSize());
		} else {
			position.setWidth(DEFAULT_TEXT_SIZE);
		}

		position.setLabel(value);
		return position;
	}

	public static int getDisplayDensity() {

		final double displayPixelDensity = EOCore.getConfigItemDouble(
				"ScreenShotPixelDensity",
				TealeafEOLifecycleObject.getInstance());
		int p_displayDensity = EnhancedImageUtil.DEFAULT_DENSITY_DPI;

		// The double config value is compared exactly against float constants; 1.0 gives
		// DENSITY_MEDIUM, 2.0 DENSITY_XHIGH and 2.5 DENSITY_XXHIGH.
		if (displayPixelDensity == EnhancedImageUtil.DENSITY_1) {
			p_displayDensity = DisplayMetrics.DENSITY_MEDIUM;
		} else if (displayPixelDensity == EnhancedImageUtil.DENSITY_2) {
			p_displayDensity = DisplayMetrics.DENSITY_XHIGH;
		} else if (displayPixelDensity == EnhancedImageUtil.DENSITY_2_5) {
			p_displayDensity = DisplayMetrics.DENSITY_XXHIGH;
		} else if (displayPixelDensity >= EnhancedImageUtil.DENSITY_3) {
			p_displayDensity = EnhancedImageUtil.DENSITY_XXXHIGH;
		}

		return p_displayDensity;
	}

}
