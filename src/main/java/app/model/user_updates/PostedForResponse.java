/*
 * Holds only a medantaId string, which is read through its getter.
 */
package app.model.user_updates;

public class PostedForResponse {
    private String medantaId;

    public String getMedantaId() {
        return medantaId;
    }
}
