/*
 * Adds click logging to every leaf view under a view group. hookAll recurses through nested groups
 * and calls hookClick on each view that is not a group. hookClick reads the view's private
 * listener info by reflection and wraps any existing click listener in a TLClickListener. A view
 * with no listener info gets a new listener that only logs the click.
 */
package com.tl.uic.util.kotlin

import android.view.View
import android.view.ViewGroup
import com.tl.uic.Tealeaf
import com.tl.uic.util.LogInternal

class TLClickDetector {
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun hookAll(viewGroup: ViewGroup) {
        for (i in 0 until viewGroup.childCount) {
            val v = viewGroup.getChildAt(i)
            if (v is ViewGroup) hookAll(v) else hookClick(v)
        }
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun hookClick(v: View) {
        var valueOf: Any? = null
        // Reflection failures on this line reach the caller, while failures inside the following
        // try are logged and swallowed.
        val f = Class.forName("android.view.View").getDeclaredField("mListenerInfo")
        if (f != null) {
            f.setAccessible(true)
            valueOf = f[v]
        }
        try {
            val flCk = Class.forName("android.view.View\$ListenerInfo").getDeclaredField("mOnClickListener")

            if (flCk != null && valueOf != null) {
                val origListener = flCk[valueOf] as View.OnClickListener?
                if (origListener != null && origListener !is TLClickListener) {
                    flCk[valueOf] = TLClickListener(origListener)
                }
            } else {
                val wasClickable = v.isClickable
                v.setOnClickListener(View.OnClickListener { v -> Tealeaf.logEvent(v, "click") })
                v.isClickable = wasClickable
            }
        } catch (e: NoSuchFieldException) {
            LogInternal.logException(e, e.message)
        } catch (e: IllegalAccessException) {
            LogInternal.logException(e, e.message)
        } catch (e: ClassNotFoundException) {
            LogInternal.logException(e, e.message)
        }
    }

    companion object {
        fun newInstance(): TLClickDetector {
            return TLClickDetector()
        }
    }
}
