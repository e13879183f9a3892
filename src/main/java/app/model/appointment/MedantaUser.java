/*
 * User lookup result with an id, contact and personal details, a flag saying whether the user
 * already exists, and a message. Every field is read-only except the message, which callers can
 * overwrite.
 */
package app.model.appointment;

public class MedantaUser {

    private String id;

    private String contactNumber;
    private String isdCode;
    private String email;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * The birth date is a plain string; nothing here checks its format.
     */
    private String birthDate;

    /**
     * Primitive boolean, so it reads false whenever it was never set.
     */
    private boolean medantaExist;

    private String  message;

    public String getId() {
        return id;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public String getEmail() {
        return email;
    }

    public boolean isMedantaExist() {
        return medantaExist;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
