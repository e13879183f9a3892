/*
 * Read-only family member entry: an int id, which defaults to 0, plus first and last names.
 */
package app.model.user_updates;

public class FamilyMember {
    private int id;
    private String firstName;
    private String lastName;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
