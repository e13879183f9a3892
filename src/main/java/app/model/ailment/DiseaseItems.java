/*
 * A disease name with its AilmentAliasDTO aliases; the list stays null unless filled from outside.
 */
package app.model.ailment;

import java.util.List;

public class DiseaseItems {
    private String name;
    private List<AilmentAliasDTO> ailmentAliasesDto;

    public String getName() {
        return name;
    }

    public List<AilmentAliasDTO> getAilmentAliasesDto() {
        return ailmentAliasesDto;
    }
}
