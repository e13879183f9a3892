/*
 * Read-only specialization with a name, a description, a string id and an int id, plus its
 * Serializable AliasesDTOItem aliases. The list is returned as stored.
 */
package app.model.instant_booking;

import java.io.Serializable;
import java.util.List;

public class SpecializationsItem implements Serializable {
	private String name;

	private String description;

	private String specializationId;

	private int id;

	private List<AliasesDTOItem> aliasesDTO;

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

	public List<AliasesDTOItem> getAliasesDTO() {
		return aliasesDTO;
	}
}
