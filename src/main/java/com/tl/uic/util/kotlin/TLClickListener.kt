/*
 * Wraps a click listener: it runs the wrapped listener, then logs a click on the view to Tealeaf.
 */
package com.tl.uic.util.kotlin

import android.view.View
import com.tl.uic.Tealeaf

class TLClickListener(var onClickListener: View.OnClickListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        onClickListener!!.onClick(v)
        Tealeaf.logEvent(v, "click")
    }
}
