/*
 * Request body that links a member, referred to through a LinkedMember id, under a relation. Both
 * are set only by the constructor.
 */
package app.model.family_members;

public class LinkFamilyMembers {
    private LinkedMember familyMember;
    private String relation;

    public LinkFamilyMembers(LinkedMember familyMember, String relation) {
        this.familyMember = familyMember;
        this.relation = relation;
    }
}
