/*
 * A family member's names, relation and image, all read-only. Here the image is plain text rather
 * than an Image object.
 */
package app.model.family_members;

public class FamilyMembers {
    private String firstName;
    private String lastName;
    private String image;
    private String relation;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImage() {
        return image;
    }

    public String getRelation() {
        return relation;
    }
}
