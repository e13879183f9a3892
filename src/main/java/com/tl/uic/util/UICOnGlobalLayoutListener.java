/*
 * Waits for a view's first global layout, then starts a screenshot task and a layout-logging task
 * through TaskRunner. When it fires, it removes itself and attaches new instances to the
 * zero-sized grandchildren of its view. Each instance keeps its own counter, which starts at 1,
 * rises once per listener it attaches and falls once when it fires. Only an instance whose counter
 * reaches 0, one that attached nothing, captures, and only while a UICActivity's took-image flag
 * is unset.
 */
package com.tl.uic.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.eo.EOCore;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.app.UICActivity;
import com.tl.uic.webkit.UICWebView;

import java.util.concurrent.CountDownLatch;

public class UICOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private String logicalPageName;
    private View view;
    private Boolean takeLogScreenLayout;
    private CountDownLatch countDownLatch;
    private int numOnGlobalLayoutListener;
    private int delayMS;

    public UICOnGlobalLayoutListener(Activity activity, View view, String logicalPageName) {
        // Defaults to a 1 ms delay and layout logging on.
        init(activity, view, logicalPageName, 1, true);
    }

    public UICOnGlobalLayoutListener(Activity activity, View view, String logicalPageName, int delayMS)  {
        init(activity, view, logicalPageName, delayMS, true);
    }

    public UICOnGlobalLayoutListener(final Activity activity, final View view, final String logicalPageName, int delayMS, Boolean takeLogScreenLayout) {
        init(activity, view, logicalPageName, delayMS, takeLogScreenLayout);
    }

    private void init(final Activity activity, final View view, final String logicalPageName, int delayMS, Boolean takeLogScreenLayout) {
        this.numOnGlobalLayoutListener = 1;
        this.activity = activity;
        this.view = view;
        this.logicalPageName = logicalPageName;
        this.delayMS = delayMS;
        this.takeLogScreenLayout = takeLogScreenLayout;
    }

    public final CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public final void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    @Override
    public final void onGlobalLayout() {
        if (view instanceof ViewGroup) {
            // Only this view's direct children are passed on, and setListenersOnChildren looks at
            // their children, so new listeners go on grandchildren.
            for (int i = 0; i < ((ViewGroup) this.view).getChildCount(); i++) {
                setListenersOnChildren(((ViewGroup) this.view).getChildAt(i));
            }
        }

        // Listen only once
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // With two zero-sized grandchildren the counter goes 1, 3, then 2 here, so this instance
        // does not capture and leaves it to the two new listeners.
        numOnGlobalLayoutListener--;

        // WebViews are not captured here
        if (!(this.view instanceof UICWebView)) {
            if (this.activity instanceof UICActivity && ((UICActivity) this.activity).getTakeSnapshotAfterCreate() ||
                    EOCore.getConfigItemBoolean("LogViewLayoutOnScreenTransition", TealeafEOLifecycleObject.getInstance())) {

                if (!((this.activity instanceof UICActivity) && ((UICActivity) this.activity).getTookImage()) && numOnGlobalLayoutListener == 0) {

                    final String currentLogicalPageName = logicalPageName;

                    // The new thread only posts the work back with runOnUiThread, so both tasks
                    // are started from a later message on the UI thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity instanceof UICActivity && ((UICActivity)activity).getTakeSnapshotAfterCreate() && !((UICActivity)activity).getTookImage()) {
                                        // Keeps the text after the last dot of the class name, so
                                        // com.example.MainActivity gives MainActivity.
                                        String activityName = activity.getClass().getName().substring(activity.getClass().getName().lastIndexOf('.') + 1);

                                        String applicationName = logicalPageName != null ? logicalPageName : activityName;

                                        // Setting took-image right after scheduling makes later
                                        // listeners on this activity fail the check before the
                                        // thread is started.
                                        TaskRunner.execute(new ScreenShotTask(view, applicationName, logicalPageName, activityName, delayMS), new Void[0]);
                                        ((UICActivity)activity).setTookImage(true);
                                    }

                                    // takeLogScreenLayout is unboxed here, so it must not be null.
                                    if (takeLogScreenLayout && EOCore.getConfigItemBoolean("LogViewLayoutOnScreenTransition", TealeafEOLifecycleObject.getInstance()))
                                        TaskRunner.execute(new LogScreenTask(Tealeaf.getCurrentSessionId(), activity, currentLogicalPageName, delayMS, false, false), new Void[0]);

                                    // The latch is counted down only here; a listener that stopped
                                    // at an earlier check never releases it.
                                    if (getCountDownLatch() != null)
                                        getCountDownLatch().countDown();
                                }
                            });
                        }
                    };
                    thread.start();
                }
            }
        }
    }

    /**
     * setListenersOnChildren
     * Adds a layout listener to each child of the given view group that has not been laid out yet,
     * skipping list, image, linear layout and text views.
     */
    public final void setListenersOnChildren(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;

            for (int i = 0; i < parent.getChildCount(); i++){

                View childView = parent.getChildAt(i);
                // instanceof also matches subclasses, so for example Button, which extends
                // TextView, and layouts built on LinearLayout get no listener.
                if (!(childView instanceof ListView || childView instanceof ImageView ||childView instanceof LinearLayout || childView instanceof TextView)) {
                    // A zero width or height means the child has not been laid out yet; children
                    // that already have a size get no listener.
                    if (childView.getHeight() == 0 || childView.getWidth() == 0) {

                        UICOnGlobalLayoutListener childListener = new UICOnGlobalLayoutListener(activity, childView, logicalPageName, delayMS, takeLogScreenLayout);
                        childListener.setCountDownLatch(countDownLatch);
                        childView.getViewTreeObserver().addOnGlobalLayoutListener(childListener);
                        // Each attached listener raises this instance's counter, which keeps this
                        // instance from capturing.
                        numOnGlobalLayoutListener++;
                    }
                }
            }
        }
    }
}
