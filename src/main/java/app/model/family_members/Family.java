/*
 * Serializable link between a patient and another profile, holding the relation, an enabled flag,
 * an unread update count and a request date.
 */
package app.model.family_members;

import app.model.Profile;

import java.io.Serializable;

public class Family implements Serializable {
    private int id;
    private Patient patient;
    private Profile familyMember;
    private String relation;
    private boolean enabled;
    private int unreadUpdatesCount;
    /**
     * The request date is a raw string, and nothing here parses it.
     */
    private String requestDate;

    /**
     * Boxes the int field as Integer, so the result is never null and is 0 when unset.
     */
    public Integer getId() {
        return id;
    }

    public String getRelation() {
        return relation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getUnreadUpdatesCount() {
        return unreadUpdatesCount;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public Patient getPatient() {
        return patient;
    }

    public Profile getFamilyMember() {
        return familyMember;
    }
}
