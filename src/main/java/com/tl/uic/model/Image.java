/*
 * Describes one image attached to a target: either raw bytes or a value with a type and
 * description, plus an optional position, file extension and any extra properties. getJSON writes
 * only the fields that are set, Base64-encodes the bytes, and merges the extra properties into the
 * same top-level object. equals and hashCode compare the bytes by content, together with
 * description, position, type and value.
 */
package com.tl.uic.model;

import android.util.Base64;

import com.ibm.eo.util.JsonUtil;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Image extends ModelBase implements Serializable {

    private static final long serialVersionUID = -2535434611285057415L;

    /**
     * Raw bytes, despite the name; they are Base64-encoded only in getJSON.
     */
    private byte[] base64Image;

    private Position position;

    private String value;

    private String type;

    private String description;

    private String mimeExtension;

    /**
     * Extra entries merged as top-level keys in getJSON; they do not affect equals or hashCode.
     */
    private HashMap<String, Object> additionalProperties;

    public Image(){

    }

    /**
     * Keeps the given array itself; it is not copied, so later changes to it show up here.
     */
    public Image(byte[] base64Image) {
        this.base64Image = base64Image;
    }

    public byte[] getBase64Image() {
        return base64Image;
    }

    public Image(String value, String type){
        this.value = value;
        this.type = type;
    }

    /**
     * Stores the enum through toString(), so the JSON type is that text.
     */
    public Image(String identifier, ImageType type, String description){
        this.value = identifier;
        this.type = type.toString();
        this.description = description;
    }

    public Image(String identifier, String type, String description){
        this.value = identifier;
        this.type = type;
        this.description = description;
    }

    public final Position getPosition() {
        return position;
    }

    public final void setPosition(Position position) {
        this.position = position;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getMimeExtension() {
        return mimeExtension;
    }

    public final void setMimeExtension(String mimeExtension) {
        this.mimeExtension = mimeExtension;
    }

    public final HashMap<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public final void setAdditionalProperties(HashMap<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Arrays.hashCode hashes the byte contents, matching the Arrays.equals check in equals.
        result = prime * result + ((getBase64Image() == null) ? 0 : Arrays.hashCode(getBase64Image()));
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((position == null) ? 0 : position.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    /**
     * Compares bytes by content, then description, position, type and value, each allowing both
     * sides to be null; mimeExtension is not compared.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Image other = (Image) obj;
        if (getBase64Image() == null) {
            if (other.getBase64Image() != null) {
                return false;
            }
        } else if (!Arrays.equals(getBase64Image(), other.getBase64Image())) {
            return false;
        }
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (position == null) {
            if (other.position != null) {
                return false;
            }
        } else if (!position.equals(other.position)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    /**
     * position is cleaned but its reference is kept; mimeExtension and additionalProperties are
     * left as they are.
     */
    @Override
    public final Boolean clean() {
        if (position != null) {
            position.clean();
        }
        base64Image = null;
        value = null;
        type = null;
        description = null;
        return true;
    }

    @Override
    public final JSONObject getJSON() {
        // Every field is optional, so an empty Image yields an empty object.
        JSONObject jsonObject = new JSONObject();
        try {
            if (position != null){
                jsonObject.put("position", position.getJSON());
            }
            if (getBase64Image() != null) {
                jsonObject.put("base64Image",
                        Base64.encodeToString(getBase64Image(), Base64.NO_WRAP));
            }
            if (value != null) {
                jsonObject.put("value", getValue());
            }
            if (type != null) {
                jsonObject.put("type", getType());
            }
            if (description != null) {
                jsonObject.put("description", getDescription());
            }
            if (mimeExtension != null) {
              jsonObject.put("mimeExtension", getMimeExtension());
            }
            // Only a non-empty map is merged; its values are first converted by
            // JsonUtil.getHashValues.
            if(getAdditionalProperties() != null && getAdditionalProperties().size() > 0){
                JSONObject hashValues = JsonUtil.getHashValues(getAdditionalProperties());
                if(hashValues != null) {
                    Iterator<String> keys = hashValues.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each key has its own try, so one failing entry is logged and the
                        // remaining keys are still merged.
                        try {
                            Object addObj = hashValues.get(key);
                            if(addObj != null){
                                // A key such as "value" or "type" in the map replaces the field
                                // written above, because put overwrites an existing key.
                                jsonObject.put(key, addObj);
                            }
                        } catch (Exception e) {
                            LogInternal.logException(e, "Error creating json object for Image.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures outside the merge loop are logged, and whatever was added so far is
            // returned.
            LogInternal.logException(e, "Error creating json object for Image.");
        }
        return jsonObject;
    }
}
