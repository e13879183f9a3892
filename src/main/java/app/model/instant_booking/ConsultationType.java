/*
 * Read-only holder of a consultation type's integer id and name; no code here sets either field.
 */
package app.model.instant_booking;

public class ConsultationType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
