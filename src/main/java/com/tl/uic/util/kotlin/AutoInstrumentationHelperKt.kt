/*
 * Private helpers: one reads a view's click listener by reflection on the mOnClickListener
 * field of View's listener info, and the other loops over an AppCompatActivity's fragments.
 */
package com.tl.uic.util.kotlin

import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity

private fun getOnClickListenerV(v: View): View.OnClickListener? {
    var retrievedListener: View.OnClickListener? = null
    try {
        val viewStr = "android.view.View"
        // If the field is missing, cannot be read or its class is not found, the error is logged
        // under the tag "Reflection" and null is returned.
        val listenerInfoField = Class.forName(viewStr).getDeclaredField("mListenerInfo")
        listenerInfoField.isAccessible = true
        val listenerInfo = listenerInfoField.get(v)
        if (listenerInfo != null) {
            val field = Class.forName("$viewStr\$ListenerInfo").getDeclaredField("mOnClickListener")
            field.isAccessible = true
            retrievedListener = field.get(listenerInfo) as View.OnClickListener?
        }
        return retrievedListener
    } catch (noSuchFieldException: NoSuchFieldException) {
        Log.e("Reflection", "No Such Field.")
    } catch (illegalAccessException: IllegalAccessException) {
        Log.e("Reflection", "Illegal Access.")
    } catch (classNotFoundException: ClassNotFoundException) {
        Log.e("Reflection", "Class Not Found.")
    }
    return null
}

private fun autoInstrumentFragments(activity: AppCompatActivity) {
    val fm = activity.supportFragmentManager
    for (frag in fm.fragments) {
        frag.isVisible
    }
}
