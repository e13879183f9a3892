/*
 * Serializable date and time, both kept as text, set through setters and never read back here.
 */
package app.model.appointment;

import java.io.Serializable;

public class ScheduleForAppointment implements Serializable {
    private String date;
    private String time;

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
