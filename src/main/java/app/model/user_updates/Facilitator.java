/*
 * Holds a facilitator's first and last name, and is referenced by FamilyMemberDTO and
 * SelfLinkResponse.
 */
package app.model.user_updates;

public class Facilitator {
    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
