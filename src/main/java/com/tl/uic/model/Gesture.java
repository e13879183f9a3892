/*
 * Builds a GESTURE client message from an event, a grid of touch points, and optional direction,
 * velocity and screenshot data, and serializes it on top of the common header JSON. Which extra
 * fields appear depends on the event's tlEvent name: swipes add direction and both velocities,
 * pinches add only direction. The touch grid is written as a JSON array of arrays built from each
 * touch's own JSON, and clean() cascades into the event info and every touch.
 */
package com.tl.uic.model;

import android.util.Base64;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gesture extends ClientMessageHeader implements Serializable {

    private static final long serialVersionUID = -4756875634895643758L;

    /**
     * Event information
     */
    private EventInfo eventInfo;

    /**
     * Rows of touch points; each row becomes one inner JSON array, in the same order.
     */
    private Touch[][] touches;

    /**
     * Written out only for "swipe" and "pinch" events.
     */
    private String direction;

    private float velocityX;

    private float velocityY;

    /**
     * Raw image bytes, encoded to Base64 only when serialized.
     */
    private byte[] base64Image;

    /**
     * Fixes the message type so the header serializes as a gesture message.
     */
    public Gesture() {
        setMessageType(MessageType.GESTURE);
    }

    public final EventInfo getEventInfo() {
        return eventInfo;
    }

    public final void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    /**
     * @param touches the touches to set
     */
    public final void setTouches(Touch[][] touches) {
        this.touches = touches;
    }

    /**
     * @return the touches
     */
    public final Touch[][] getTouches() {
        return touches;
    }

    /**
     * @return the direction
     */
    public final String getDirection() {
        return direction;
    }

    public final void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * @return the velocityX
     */
    public final float getVelocityX() {
        return velocityX;
    }

    /**
     * @param velocityX the velocityX to set
     */
    public final void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    /**
     * @return the velocityY
     */
    public final float getVelocityY() {
        return velocityY;
    }

    /**
     * @param velocityY the velocityY to set
     */
    public final void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public final byte[] getBase64Image() {
        return base64Image;
    }

    public final void setBase64Image(byte[] base64Image) {
        this.base64Image = base64Image;
    }

    @Override
    public final JSONObject getJSON() {
        JSONObject jsonObject = null;
        try {
            jsonObject = super.getJSON();
            if (getEventInfo() != null) {
                jsonObject.put("event", getEventInfo().getJSON());
                // The extra fields depend on the event's tlEvent name, so eventInfo must be set
                // for them to appear.
                if ("swipe".equals(getEventInfo().getTlEvent())) {
                    jsonObject.put("direction", getDirection());
                    jsonObject.put("velocityX", getVelocityX());
                    jsonObject.put("velocityY", getVelocityY());
                }
                if ("pinch".equals(getEventInfo().getTlEvent())) {
                    jsonObject.put("direction", getDirection());
                }
            }

            // Builds the nested array as text and then parses it. For two rows holding touches A,B
            // and none, the text is "[[A,B],[]]"; with no rows at all it is "[]".
            if (getTouches() != null) {
                StringBuffer sbRet = new StringBuffer();
                if (touches.length != 0) {
                    StringBuffer sbColumn = null;
                    for (int row = 0; row < touches.length; row++) {
                        sbColumn = new StringBuffer();
                        if (touches[row].length != 0) {
                            for (int column = 0; column < touches[row].length; column++) {
                                sbColumn.append(touches[row][column].getJSON() + ",");
                            }
                            // Drops the trailing comma after the last touch in a row; an empty row
                            // skips this and becomes "[]".
                            sbColumn.deleteCharAt(sbColumn.length() - 1);
                        }
                        sbRet.append("[" + sbColumn.toString() + "],");
                    }
                    // Removes the comma after the last row; it runs only when at least one row was
                    // appended.
                    sbRet.deleteCharAt(sbRet.length() - 1);
                }
                sbRet.insert(0, "[");
                sbRet.append("]");
                // A touch whose JSON does not parse makes this throw, which skips touches and the
                // image and reaches the catch below.
                jsonObject.put("touches", new JSONArray(sbRet.toString()));
            }

            // NO_WRAP keeps the Base64 text free of line breaks.
            if (getBase64Image() != null) {
                jsonObject.put("base64Representation",
                        Base64.encodeToString(getBase64Image(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for Gesture.");
        }
        return jsonObject;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        // Extends the header's hash with the event info only.
        int result = super.hashCode();
        result = prime * result + ((eventInfo == null) ? 0 : eventInfo.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Gesture other = (Gesture) obj;
        if (eventInfo == null) {
            if (other.eventInfo != null) {
                return false;
            }
        } else if (!eventInfo.equals(other.eventInfo)) {
            return false;
        }
        // Touches match only when both are null or both hold the same array instance; contents are
        // not compared.
        if (touches == null) {
            if (other.touches != null) {
                return false;
            }
        } else if (touches != other.touches) {
            return false;
        }
        if (!Arrays.equals(base64Image, other.base64Image)) {
            return false;
        }
        return true;
    }

    @Override
    public final Boolean clean() {
        // Cleans the header and event info, then every touch row by row, before dropping the grid
        // and the image bytes.
        super.clean();
        if (eventInfo != null) {
            eventInfo.clean();
        }
        eventInfo = null;
        if (touches != null) {
            for (Touch[] touchColumn : touches) {
                for (Touch touchRow : touchColumn) {
                    touchRow.clean();
                }
            }
        }
        touches = null;
        base64Image = null;
        return true;
    }

}
