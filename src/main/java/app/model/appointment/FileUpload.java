/*
 * Read-only result holding an integer id and a user string.
 */
package app.model.appointment;

public class FileUpload {

    private int id;
    private String userDTO;

    public int getId() {
        return id;
    }

    public String getUserDTO() {
        return userDTO;
    }
}
