/*
 * Serializable name and description pair, the same shape as Qualification, readable only through
 * its getters.
 */
package app.model.search_doctor;

import java.io.Serializable;

public class Specilazation implements Serializable {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
