/*
 * Read-only alias entry with an untyped id. No member assigns either field, so both stay null
 * unless filled by reflection.
 */
package app.model.instant_booking;

import java.io.Serializable;

public class AliasesDTOItem implements Serializable {
	private Object id;

	private String alias;

	public String getAlias(){
		return alias;
	}

	public Object getId() {
		return id;
	}
}
