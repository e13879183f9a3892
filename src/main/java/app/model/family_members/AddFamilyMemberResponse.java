/*
 * Reply holding one message, which setMessage can also replace.
 */
package app.model.family_members;

public class AddFamilyMemberResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
