/*
 * Id and name of an appointment consultation type, read through getters only.
 */
package app.model;

public class AppointmentConsultationType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
