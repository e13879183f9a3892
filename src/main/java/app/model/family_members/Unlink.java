/*
 * Request body carrying only the numeric id to unlink, set by the constructor.
 */
package app.model.family_members;

public class Unlink {
    private int id;

    public Unlink(int id) {
        this.id = id;
    }
}
