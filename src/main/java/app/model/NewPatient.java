/*
 * A patient as a text id plus first and last name, read through getters only.
 */
package app.model;

public class NewPatient {
    private String id;
    private String firstName;
    private String lastName;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
