/*
 * Request body that names a family member by id and relation. Both values are set once in the
 * constructor, and the class has no getters.
 */
package app.model.family_members;

public class AddFamilyMember {
    private String medantaIdFamilyMember;
    private String relation;

    public AddFamilyMember(String medantaId, String relation) {
        this.medantaIdFamilyMember = medantaId;
        this.relation = relation;
    }
}
