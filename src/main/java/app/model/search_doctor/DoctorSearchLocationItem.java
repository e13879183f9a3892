/*
 * Doctor-search location: a name, which is also a public field, and an int location id.
 */
package app.model.search_doctor;

public class DoctorSearchLocationItem {
    public String name;
    private int medantaLocationId;

    public String getName() {
        return name;
    }

    public int getMedantaLocationId() {
        return medantaLocationId;
    }
}
