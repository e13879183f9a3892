/*
 * Holds a doctor image reference, read back as a URL string.
 */
package app.model.my_appointments;

public class DoctorImage {
    private String url;


    public String getUrl() {
        return url;
    }
}
