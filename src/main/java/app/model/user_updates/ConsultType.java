/*
 * Read-only pair of a consultation type's int id and name.
 */
package app.model.user_updates;

public class ConsultType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
