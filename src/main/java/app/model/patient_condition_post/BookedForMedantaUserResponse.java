/*
 * Same shape as a family-member booking: an int id plus first and last names, all read-only.
 */
package app.model.patient_condition_post;

public class BookedForMedantaUserResponse {
    private int id;
    private String firstName;
    private String lastName;

    /**
     * Leaves id at 0 and both names null.
     */
    public BookedForMedantaUserResponse() {
    }

    /**
     * Fills only id; the names stay null.
     */
    public BookedForMedantaUserResponse(int id) {
        this.id = id;
    }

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
