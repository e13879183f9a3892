/*
 * A click listener that forwards each click to every added listener, in the order they were added.
 */
package com.tl.uic.util.kotlin

import android.view.View

class DecoratorOnClickListener : View.OnClickListener {
    private val listeners: MutableList<View.OnClickListener>

    fun add(l: View.OnClickListener) {
        listeners.add(l)
    }

    override fun onClick(v: View) {
        for (l: View.OnClickListener in listeners) {
            l.onClick(v)
        }
    }

    init {
        listeners = ArrayList()
    }
}
