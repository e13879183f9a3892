/*
 * Three dashboard counters, one each for appointments, patient queries and pending documents; each
 * reads 0 until set.
 */
package app.model.doctor;

public class DashboardUpdateCount {
    private int myAppointments;
    private int patientQueries;
    private int pendingDocuments;

    public int getMyAppointments() {
        return myAppointments;
    }

    public int getPatientQueries() {
        return patientQueries;
    }

    public int getPendingDocuments() {
        return pendingDocuments;
    }
}
