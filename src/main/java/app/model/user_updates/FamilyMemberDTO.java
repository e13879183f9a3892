/*
 * Links a family member to a patient, with the relation between them as text and the facilitator
 * involved; it is nested inside UserUpdates. FamilyMember here is this package's own type, not the
 * family_members one.
 */
package app.model.user_updates;

import app.model.family_members.Patient;

public class FamilyMemberDTO {
    private FamilyMember familyMember;
    private String relation;
    private Facilitator facilitator;
    private Patient patient;

    public FamilyMember getFamilyMember() {
        return familyMember;
    }

    public String getRelation() {
        return relation;
    }

    public Facilitator getFacilitator() {
        return facilitator;
    }

    public Patient getPatient() {
        return patient;
    }
}
