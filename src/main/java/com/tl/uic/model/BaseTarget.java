/*
 * Holds the description of one on-screen element that a UI event refers to, and turns it into a
 * JSONObject. setId(PropertyName) is the main way in: it chooses the identifier and its IdType
 * from the accessibility id, the xpath setting or the element's own id, and then copies the mid,
 * z-index, css id and xpath from the same source. The z-index set there is passed on to a Style
 * only when setStyle is called afterwards, so setId should come first. equals and hashCode use the
 * same identity fields, and clean() drops those fields and the nested state so the object can be
 * released.
 */
package com.tl.uic.model;

import android.text.TextUtils;

import com.ibm.eo.EOCore;
import com.ibm.eo.util.GCUtil;
import com.ibm.eo.util.JsonUtil;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.model.kotlin.Accessibility;
import com.tl.uic.util.AppendMapUtil;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * BaseTarget object that also holds the basic data for the UIEvent
 */
public class BaseTarget extends ModelBase implements Serializable {

    private static final long serialVersionUID = -4526687556479236119L;

    private String id;

    private String subType;

    private String type;

    private Position position;

    private HashMap<String, Object> currentState;

    private IdType idType;

    private String tlType;

    private Style style;

    private Image image;

    private String mid;

    /**
     * Holds -1 until a real value is copied in; setStyle treats any value above -1 as set.
     */
    private int zIndex;

    private String xPathId;

    private String cssId;

    /**
     * The element's own id, kept alongside the xpath id; it is serialized only when non-null.
     */
    private String originalId;

    private Image imageBackground;

    private Accessibility accessibility;

    /**
     * Starts with IdType.ID and the -1 "no z-index" marker, so getJSON can always read idType even
     * if setId is never called.
     */
    public BaseTarget() {
        setIdType(IdType.ID);
        setzIndex(-1);
    }

    public final String getId() {
        return id;
    }

    /**
     * Picks one identifier by priority: a non-empty accessibility id first, then the xpath when
     * the "UseXpathId" config flag is on, otherwise the element's own id and id type. For example,
     * with accessibility id "btnOk" the id becomes "btnOk" with DYNAMICID, and the xpath and css
     * id are still copied from propertyName.
     */
    public final void setId(PropertyName propertyName) {

        // A null propertyName leaves every field as it was.
        if (propertyName != null) {
            // Check if an accessibility id was set if so use it instead of a real id.
            // Note: A accessibility id value is dynamic.
            if (accessibility != null && !TextUtils.isEmpty(accessibility.getId())) {
                id = accessibility.getId();
                // setAccessibility must already have been called for this branch to be taken.
                setIdType(IdType.DYNAMICID);
            }
            // check if we should be using the xpath id
            else if (EOCore.getConfigItemBoolean("UseXpathId",
                    TealeafEOLifecycleObject.getInstance())) {
                setIdType(IdType.XPATH);
                id = propertyName.getXPath();
                // Keep the element's own id when it is not already an xpath id
                if(!(propertyName.getIdType() == IdType.XPATH)) {
                    this.originalId = propertyName.getId();
                }
            } else {
                setIdType(propertyName.getIdType());
                id = propertyName.getId();
            }

            // The mid is derived from whichever id the branches above chose, so it must run after
            // them.
            setMid(AppendMapUtil.getMapId(id));
            // These three values are copied from propertyName in every branch, whichever id was
            // chosen.
            setzIndex(propertyName.getzIndex());
            setCssId(propertyName.getCssId());
            setXPathId(propertyName.getXPath());
        }
    }

    public final String getOriginalId(){
        return originalId;
    }

    /**
     * Stores the string as originalId only; id, idType and mid are not touched.
     */
    public final void setId(String propertyName) {
        originalId = propertyName;
    }

    public IdType getIdType() {
        return idType;
    }

    public void setIdType(IdType idType) {
        this.idType = idType;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getSubType() {
        return subType;
    }

    public final void setSubType(String subType) {
        this.subType = subType;
    }

    public final Position getPosition() {
        return position;
    }

    public final void setPosition(Position position) {
        this.position = position;
    }

    public final HashMap<String, Object> getCurrentState() {
        return currentState;
    }

    public final void setCurrentState(HashMap<String, Object> currentState) {
        this.currentState = currentState;
    }

    public final String getTlType() {
        return tlType;
    }

    public final void setTlType(String tlType) {
        this.tlType = tlType;
    }

    public final Style getStyle() {
        return style;
    }

    /**
     * Copies a z-index that setId already recorded into the new style. With zIndex 3,
     * style.setzIndex(3) is called; with the default -1, the style keeps its own value.
     */
    public final void setStyle(Style style) {
        this.style = style;
        if(getzIndex() > -1) {
            this.style.setzIndex(getzIndex());
        }
    }

    public final Image getImage() {
        return image;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final String getMid() {
        return mid;
    }

    public final void setMid(String mid) {
        this.mid = mid;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public String getXPathId() {
        return xPathId;
    }

    public void setXPathId(String sXPathId) {
        this.xPathId = sXPathId;
    }

    public String getCssId() {
        return cssId;
    }

    public void setCssId(String sCssId) {
        this.cssId = sCssId;
    }

    public final Image getImageBackground() {
        return imageBackground;
    }

    public final void setImageBackground(Image imageBackground) {
        this.imageBackground = imageBackground;
    }

    public final Accessibility getAccessibility() {
        return accessibility;
    }

    public final void setAccessibility(Accessibility accessibility) {
        this.accessibility = accessibility;
    }

    @Override
    public JSONObject getJSON() {
        // Each put with a null value leaves that key out, because JSONObject.put removes a key
        // whose value is null. So absent position, style, tlType, mid or accessibility simply do
        // not appear.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", getId());
            jsonObject.put("cssId", getCssId());
            // Relies on idType being non-null, which the constructor ensures unless
            // setIdType(null) is called later.
            jsonObject.put("idType", getIdType().getValue());
            jsonObject.put("type", getType());
            jsonObject.put("subType", getSubType());
            jsonObject.put("position", getPosition() == null ? null : getPosition().getJSON());
            // The state map is written out under the key "currState", not "currentState".
            jsonObject.put("currState", JsonUtil.getHashValues(getCurrentState()));
            jsonObject.put("style", getStyle() == null ? null : getStyle().getJSON());
            jsonObject.put("tlType", getTlType() == null ? null : getTlType());
            jsonObject.put("mid", getMid() == null ? null : getMid());
            jsonObject.put("accessibility",
                    getAccessibility() == null ? null : getAccessibility().getJSON());
            // Images and originalId are added only when present.
            if (getImage() != null) {
                jsonObject.put("image", image.getJSON());
            }
            if (getImageBackground() != null) {
                jsonObject.put("imageBackground", getImageBackground().getJSON());
            }
            if(getOriginalId() != null){
                jsonObject.put("originalId", getOriginalId());
            }
        } catch (Exception e) {
            // Any exception is logged, and the object built up to that point is still returned.
            LogInternal.logException(e, "Error creating json object for BaseTarget.");
        }
        return jsonObject;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields that equals compares, so equal targets hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((position == null) ? 0 : position.hashCode());
        result = prime * result + ((subType == null) ? 0 : subType.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((accessibility == null) ? 0 : accessibility.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares id, position, subType, type and accessibility, each allowing both sides to be null.
        BaseTarget other = (BaseTarget) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (position == null) {
            if (other.position != null) {
                return false;
            }
        } else if (!position.equals(other.position)) {
            return false;
        }
        if (subType == null) {
            if (other.subType != null) {
                return false;
            }
        } else if (!subType.equals(other.subType)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        // Accessibility is always checked, in the same way as the fields above.
        if (accessibility == null) {
            if (other.accessibility != null) {
                return false;
            }
        } else if (!accessibility.equals(other.accessibility)) {
            return false;
        }
        return true;
    }

    @Override
    public Boolean clean() {

        // Resets only the identity, position, state, tlType and accessibility fields; style,
        // images, mid, z-index and the id variants keep their values. position is cleaned before
        // it is dropped.
        id = null;
        type = null;
        subType = null;

        if (position != null) {
            position.clean();
            position = null;
        }

        GCUtil.clean(currentState);
        currentState = null;

        tlType = null;
        accessibility = null;
        return true;
    }

}
