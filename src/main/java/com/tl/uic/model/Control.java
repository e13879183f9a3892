/*
 * Builds a CONTROL client message that pairs a target element with its event, and serializes both
 * on top of the common header JSON. It can also carry a raw screenshot, which is Base64-encoded
 * only when the JSON is produced. Optional parts are added only when present, and clean() cascades
 * to the target and event info before dropping them.
 */
package com.tl.uic.model;

import android.util.Base64;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

public class Control extends ClientMessageHeader implements Serializable {

    private static final long serialVersionUID = -859543818892459798L;

    /**
     * Target
     */
    private Target target;

    /**
     * Event information
     */
    private EventInfo eventInfo;

    /**
     * Only values above zero are written out, so 0 means "not recorded".
     */
    private long focusInOffset;

    /**
     * Raw image bytes, despite the name; encoding to Base64 happens in getJSON.
     */
    private byte[] base64Image;

    /**
     * Fixes the message type so the header serializes as a control message.
     */
    public Control() {
        setMessageType(MessageType.CONTROL);
    }

    public final Target getTarget() {
        return target;
    }

    public final void setTarget(Target target) {
        this.target = target;
    }

    public final EventInfo getEventInfo() {
        return eventInfo;
    }

    public final void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public final long getFocusInOffset() {
        return focusInOffset;
    }

    public final void setFocusInOffset(long focusInOffset) {
        this.focusInOffset = focusInOffset;
    }

    public final byte[] getBase64Image() {
        return base64Image;
    }

    public final void setBase64Image(byte[] base64Image) {
        this.base64Image = base64Image;
    }

    @Override
    public final JSONObject getJSON() {
        // Starts from the header's JSON and adds the control fields to it, so the header keys and
        // these keys share one object.
        JSONObject jsonObject = null;
        try {
            jsonObject = super.getJSON();
            if (getFocusInOffset() > 0) {
                jsonObject.put("focusInOffset", getFocusInOffset());
            }
            if (getTarget() != null) {
                jsonObject.put("target", getTarget().getJSON());
            }
            if (getEventInfo() != null) {
                jsonObject.put("event", getEventInfo().getJSON());
            }
            // NO_WRAP keeps the Base64 text on one line, with no embedded line breaks.
            if (getBase64Image() != null) {
                jsonObject.put("base64Representation",
                        Base64.encodeToString(getBase64Image(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // On failure the partly built object from the header is still returned after logging.
            LogInternal.logException(e, "Error creating json object for Control.");
        }
        return jsonObject;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        // Extends the header's hash with event info and target; focusInOffset and the image do not
        // affect it.
        int result = super.hashCode();
        result = prime * result + ((eventInfo == null) ? 0 : eventInfo.hashCode());
        result = prime * result + ((target == null) ? 0 : target.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The header's equality check runs first and also rejects null.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Control other = (Control) obj;
        if (eventInfo == null) {
            if (other.eventInfo != null) {
                return false;
            }
        } else if (!eventInfo.equals(other.eventInfo)) {
            return false;
        }
        if (target == null) {
            if (other.target != null) {
                return false;
            }
        } else if (!target.equals(other.target)) {
            return false;
        }
        if (!Arrays.equals(base64Image, other.base64Image)) {
            return false;
        }
        return true;
    }

    @Override
    public final Boolean clean() {
        // Cleans the header first, then the nested target and event info, and resets the offset to
        // 0.
        super.clean();
        if (target != null) {
            target.clean();
        }
        target = null;

        if (eventInfo != null) {
            eventInfo.clean();
        }
        eventInfo = null;
        focusInOffset = 0;
        base64Image = null;
        return true;
    }

}
