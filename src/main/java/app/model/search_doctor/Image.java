/*
 * Wraps the URL string of a doctor's photo, which is nested inside DoctorDto.
 */
package app.model.search_doctor;

import java.io.Serializable;

public class Image implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
