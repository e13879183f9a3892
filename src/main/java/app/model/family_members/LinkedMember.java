/*
 * Wraps a single numeric id so that a member can be referred to as a nested object.
 */
package app.model.family_members;

public class LinkedMember {
    private int id;

    public LinkedMember(int id) {
        this.id = id;
    }
}
