/*
 * Read-only holder for one alias string; it has no setter or constructor, so only reflection can
 * fill it.
 */
package app.model.ailment;

public class AilmentAliasDTO {

    private  String alias;

    public String getAlias() {
        return alias;
    }
}
