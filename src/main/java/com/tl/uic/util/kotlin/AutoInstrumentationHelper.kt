/*
 * Finds every EditText in an activity's window and registers it with TLHelper, but only when the
 * EditTextEnabled config flag is on. instrument(Activity) passes the window's decor view to
 * instrument(View). That method posts to the view's UI thread, which walks the view
 * tree depth-first through traverse.
 */
package com.tl.uic.util.kotlin

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.ibm.eo.EOCore
import com.ibm.eo.util.LogInternal
import com.tl.uic.TealeafEOLifecycleObject
import com.tl.uic.util.TLHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Helper class, auto instrumentation for some elements
 */
class AutoInstrumentationHelper {

    companion object {
        /**
         * instrument activity
         */
        @JvmStatic
        fun instrument(activity: Activity) {
            val view = activity.window.decorView
            instrument(view)
        }

        /**
         * For now just auto instrument EditText
         */
        @JvmStatic
        fun instrument(decorView: View) {
            if (EOCore.getConfigItemBoolean("EditTextEnabled", TealeafEOLifecycleObject.getInstance())) {
                // Keyboard views are skipped entirely, and any other view is replaced by its root
                // view so the whole window is scanned.
                if (decorView.javaClass.simpleName != "KeyboardView") {
                    val root = decorView.rootView as ViewGroup

                    //On the UI thread traverse the view hierarchy and capture all EditText
                    root.post {
                        traverse(root)
                    }
                } else {
                    return
                }
            }
        }

        @JvmStatic
        fun traverse(root: ViewGroup) {

            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)

                if (child is ViewGroup) {
                    traverse(child)
                } else if (child is EditText) {
                    // The parent's context is unwrapped to its Activity; an EditText whose parent has
                    // no Activity behind its context is skipped.
                    val activity = findActivity(root.context)
                    if (activity != null) {
                        TLHelper.addFocusAndRegister(child, activity)

                        LogInternal.log("addFocusAndRegister for View:  $child")
                    }
                }
            }
        }

        private fun findActivity(context: Context): Activity? {
            var ctx: Context? = context
            while (ctx is ContextWrapper) {
                if (ctx is Activity) return ctx
                ctx = ctx.baseContext
            }
            return null
        }
    }
}
