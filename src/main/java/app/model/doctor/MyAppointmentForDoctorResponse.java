/*
 * Wraps a list of a doctor's appointment items; the list is null until set.
 */
package app.model.doctor;

import java.util.List;

public class MyAppointmentForDoctorResponse {
    private List<MyAppointmentItemForDoctor> content;

    public List<MyAppointmentItemForDoctor> getContent() {
        return content;
    }
}
