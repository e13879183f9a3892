/*
 * Holds an int id with a family member, a patient and a facilitator. Unlike FamilyMemberDTO, it
 * uses the FamilyMembers type from the family_members package and carries no relation string.
 */
package app.model.user_updates;

import app.model.family_members.FamilyMembers;
import app.model.family_members.Patient;

public class SelfLinkResponse {

    private int id;
    private FamilyMembers familyMember;
    private Patient patient;
    private Facilitator facilitator;

    public int getId() {
        return id;
    }

    public FamilyMembers getFamilyMember() {
        return familyMember;
    }

    public Patient getPatient() {
        return patient;
    }

    public Facilitator getFacilitator() {
        return facilitator;
    }
}
