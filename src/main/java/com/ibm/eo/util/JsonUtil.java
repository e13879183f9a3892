/*
 * Builds JSONObjects from string-keyed hash maps so that other code can serialize them.
 * getHashValues keeps only values of a few JSON-friendly types and Base64-encodes byte arrays,
 * while getStringHashValues copies every entry. Both return null for a null or empty map and log
 * JSON errors instead of throwing them. The singleton carries no state.
 */
package com.ibm.eo.util;

import android.util.Base64;

import com.ibm.eo.EOCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json utility singleton. This class contains all utility methods related to JSON objects, from
 * converting hash maps to json object and more.
 *
 */
public final class JsonUtil {

    private static JsonUtil _myInstance;

    /* private constructor */
    private JsonUtil() {

    }

    /**
     * Creates a instance for itself if it does not exists, otherwise it returns a
     * previous created instance of itself
     *
     * @return object
     */
    public static synchronized JsonUtil getInstance() {
        if (_myInstance == null) {
            synchronized (JsonUtil.class) {
                _myInstance = new JsonUtil();
            }
        }
        return _myInstance;
    }

    /**
     * Converts hash values to json object
     *
     * @param yourHashMap HashMap type
     * @return json object
     */
    public static JSONObject getHashValues(final HashMap<String, Object> yourHashMap) {

        JSONObject object = null;

        try {
            // A null or empty map yields null, not an empty object.
            if (yourHashMap != null && !yourHashMap.isEmpty()) {

                object = new JSONObject();
                // HashMap keys are unique, so each accumulate call meets a new key and behaves
                // like put; no arrays of merged values are built.
                for (final Map.Entry<String, Object> me : yourHashMap.entrySet()) {

                    /* We get the values from the map only if they're a flavor of
                     of type string, Boolean, JSONObject, JSONArray or bytes
                     */
                    if (me.getValue() instanceof String) {
                        object.accumulate(me.getKey(), me.getValue());

                    } else if (me.getValue() instanceof Boolean) {
                        object.accumulate(me.getKey(), me.getValue());

                    } else if (me.getValue() instanceof JSONObject) {
                        object.accumulate(me.getKey(), me.getValue());

                    } else if (me.getValue() instanceof JSONArray) {
                        object.accumulate(me.getKey(), me.getValue());

                    } else if (me.getValue() instanceof byte[]) {
                        // Found out it is bytes, so let's base64 encode a String for it
                        object.accumulate(me.getKey(), Base64.encodeToString((byte[]) me.getValue(), Base64.DEFAULT));
                    }

                }
            }
        } catch (final JSONException e) {
            // A JSONException, for example from a null key, ends the loop, and the object is
            // returned with the entries added so far.
            LogInternal.logException(EOCore.getInstance().name(), e);
        }

        return object;
    }

    /**
     * Converts hash values to json object
     *
     * @param yourHashMap HashMap type
     * @return json object
     */
    public static JSONObject getStringHashValues(final HashMap<String, String> yourHashMap) {

        JSONObject object = null;

        try {
            if (yourHashMap != null && !yourHashMap.isEmpty()) {

                object = new JSONObject();
                for (final Map.Entry<String, String> me : yourHashMap.entrySet()) {
                    // Every entry is copied as it is; because the keys are unique, accumulate
                    // behaves like put.
                    object.accumulate(me.getKey(), me.getValue());
                }
            }
        } catch (final JSONException e) {
            // As above, an exception stops the copy and the partly filled object is returned.
            LogInternal.logException(EOCore.getInstance().name(), e);
        }

        return object;
    }

}
