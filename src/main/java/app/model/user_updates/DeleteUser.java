/*
 * Holds a single message string tied to deleting a user.
 */
package app.model.user_updates;

public class DeleteUser {
    private String message;

    public String getMessage() {
        return message;
    }
}
