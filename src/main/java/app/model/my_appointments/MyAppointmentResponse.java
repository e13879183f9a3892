/*
 * Wraps a list of appointment entries; the list is null if never filled.
 */
package app.model.my_appointments;

import java.util.List;

public class MyAppointmentResponse {
    private List<MyAppointments> content;


    public List<MyAppointments> getContent() {
        return content;
    }
}
