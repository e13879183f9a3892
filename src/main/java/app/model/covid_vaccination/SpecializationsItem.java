/*
 * One specialization: a numeric id, a separate string specializationId, a name, a description and
 * a list of alias entries.
 */
package app.model.covid_vaccination;

import java.util.List;

public class SpecializationsItem {
    private List<AliasesDTOItem> aliasesDTO;
    private String description;
    private int id;
    private String name;
    private String specializationId;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSpecializationId() {
        return specializationId;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list reference, or null when no aliases were set.
     */
    public List<AliasesDTOItem> getAliasesDTO() {
        return aliasesDTO;
    }
}
