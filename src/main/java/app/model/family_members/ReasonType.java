/*
 * A reason's name with its description, both read-only through getters.
 */
package app.model.family_members;

public class ReasonType {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
