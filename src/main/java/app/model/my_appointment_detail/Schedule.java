/*
 * Mutable pair of date and time strings for an appointment, kept as plain text with no parsing or
 * format checks.
 */
package app.model.my_appointment_detail;

public class Schedule {
    private String date;
    private String time;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
