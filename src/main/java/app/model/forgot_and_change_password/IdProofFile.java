/*
 * Wraps the int id of an ID proof file, set by the constructor and never changed.
 */
package app.model.forgot_and_change_password;

public class IdProofFile {
    private int id;

    public IdProofFile(int id) {
        this.id = id;
    }
}
