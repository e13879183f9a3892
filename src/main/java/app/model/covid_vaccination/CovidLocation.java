/*
 * Pairs a location name with a numeric location id; both are exposed through getters only.
 */
package app.model.covid_vaccination;

public class CovidLocation {
    private int medantaLocationId;
    private String name;

    public String getName() {
        return name;
    }

    public int getMedantaLocationId() {
        return medantaLocationId;
    }
}
