/*
 * Holds a view's accessibility id, label and hint, turns them into a JSON object, and resets them
 * all to null through clean().
 */
package com.tl.uic.model.kotlin

import com.tl.uic.model.ModelBase
import com.tl.uic.util.LogInternal
import org.json.JSONObject
import java.io.Serializable

/**
 * Accessibility model of a view.
 */
data class Accessibility(
        var id: String?, var label: String?, var hint: String?) : ModelBase(), Serializable {

    constructor() : this(null, null, null)

    override fun getJSON(): JSONObject {
        val obj = JSONObject()

        try {

            // A null field is left out of the JSON, because org.json's put with a null value
            // removes the key.
            obj.put("id", id)
            obj.put("label", label)
            // The hint goes out under the key "value", not "hint", so readers of this JSON must
            // look there.
            obj.put("value", hint)

        } catch (e: Exception) {
            LogInternal.logException(e, "Error creating json object for Accessibility.")
        }

        return obj
    }

    override fun clean(): Boolean? {

        id = null
        label = null
        hint = null

        return true
    }
}
