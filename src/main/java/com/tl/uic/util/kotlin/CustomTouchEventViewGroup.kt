/*
 * An invisible, transparent view group that reports every touch it receives to Tealeaf and then
 * dispatches it normally.
 */
package com.tl.uic.util.kotlin

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.ViewGroup
import com.tl.uic.Tealeaf

class CustomTouchEventViewGroup(context: Context) : ViewGroup(context) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        alpha = 0f
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Tealeaf.dispatchTouchEvent(context as Activity, ev)
        super.dispatchTouchEvent(ev)
        // Returns false whatever the children did, so the event is reported as not consumed.
        return false
    }
}
