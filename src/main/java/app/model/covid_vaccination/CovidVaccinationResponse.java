/*
 * Response wrapper that joins a consultation, a doctor from the doctor-search model and a text
 * message.
 */
package app.model.covid_vaccination;

import app.model.search_doctor.DoctorDto;

public class CovidVaccinationResponse {
    private Consultation consultation;
    private DoctorDto doctor;
    private String message;

    public DoctorDto getDoctor() {
        return doctor;
    }

    public Consultation getConsultation() {
        return consultation;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Message is the only writable field; consultation and doctor have no setter and can only be
     * read.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
