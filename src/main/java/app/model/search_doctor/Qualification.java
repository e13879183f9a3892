/*
 * Serializable name and description pair for a doctor's qualification, readable only through
 * getters.
 */
package app.model.search_doctor;

import java.io.Serializable;

public class Qualification implements Serializable {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
