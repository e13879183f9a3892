/*
 * Read-only wrapper around a list of DiseaseItems, which stays null until something sets the field
 * by reflection.
 */
package app.model.ailment;

import java.util.List;

public class Disease {

    private List<DiseaseItems> content;

    public List<DiseaseItems> getContent() {
        return content;
    }
}
