/*
 * Waits in the background, then logs the device geolocation and hands it to Tealeaf. A received
 * location is queued in TLFCache and the task is closed; otherwise Tealeaf is asked to update the
 * task with what was obtained. The CountDownLatch, if set, is released last so a waiting thread
 * resumes.
 */
package com.tl.uic.util;

import com.ibm.eo.EOCore;
import com.tl.uic.TLFCache;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.model.GeoLocation;

import java.util.concurrent.CountDownLatch;

public class GeoLocationTask extends TaskCallable<Void, Boolean> {

	private Boolean hasUpdated = false;
	private GeoLocation geoLocation;
	private CountDownLatch countDownLatch;

	public GeoLocationTask() {
	}

	public final Boolean getHasUpdated() {
		return hasUpdated;
	}

	public final void setHasUpdated(Boolean hasUpdated) {
		this.hasUpdated = hasUpdated;
	}

	public final GeoLocation getGeoLocation() {
		return geoLocation;
	}

	public final void setGeoLocation(GeoLocation geoLocation) {
		this.geoLocation = geoLocation;
	}

	public final CountDownLatch getCountDownLatch() {
		return countDownLatch;
	}

	public final void setCountDownLatch(CountDownLatch countDownLatch) {
		this.countDownLatch = countDownLatch;
	}

	@Override
	public final Boolean onCall(Void... params) {
		try {
			// Only retries wait; the LogLocationTimeout config value is in minutes and is
			// converted to milliseconds.
			if (Tealeaf.getInstance().getGeolocationTries() > 0) {
				Thread.sleep(EOCore.getConfigItemLongMSFromMinute(
						"LogLocationTimeout",
						TealeafEOLifecycleObject.getInstance()));
			}
		} catch (Exception e) {

			LogInternal.logException(e,
					"Error in GeoLocationTask.");

		}
		// The result is always true and onPostCall does not read it.
		return true;
	}

	@Override
	public void onPostCall(Boolean result) {

		try {
			geoLocation = Tealeaf.logGeolocation(true);
			if (getGeoLocation() != null) {

				if (getGeoLocation().isGeoLocationReceived()) {
					TLFCache.addMessage(getGeoLocation());

					Tealeaf.getInstance().closeGeoLocationTask();

					setHasUpdated(true);
				} else {

					Tealeaf.getInstance().updateGeoLocationTask(
							getGeoLocation());
					setHasUpdated(true);
				}
			}

		} catch (Exception e) {

			LogInternal.logException(e,
					"Error in GeoLocationTask.");

		}

		// If logging threw or returned null, Tealeaf is still asked to update the task, possibly
		// with a null location.
		if (!getHasUpdated()) {
			Tealeaf.getInstance().updateGeoLocationTask(getGeoLocation());
			setHasUpdated(true);
		}

		// The latch is counted down only after the location has been handled.
		if (getCountDownLatch() != null)
			getCountDownLatch().countDown();
	}
}
