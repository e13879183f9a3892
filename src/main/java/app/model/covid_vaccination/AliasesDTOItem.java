/*
 * Holds one alias string and an id of unspecified type; nothing in the class assigns either field.
 */
package app.model.covid_vaccination;

public class AliasesDTOItem{
	private String alias;
	private Object id;

	public String getAlias(){
		return alias;
	}

	public Object getId(){
		return id;
	}
}
