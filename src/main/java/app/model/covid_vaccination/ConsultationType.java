/*
 * Id and name of a consultation type, read through getters only.
 */
package app.model.covid_vaccination;

public class ConsultationType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
