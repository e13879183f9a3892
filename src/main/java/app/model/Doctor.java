/*
 * A doctor's id, name parts, photo, qualifications and specializations, read through getters only.
 */
package app.model;

import app.model.my_appointments.DoctorImage;
import app.model.search_doctor.Qualification;
import app.model.search_doctor.Specilazation;

import java.util.List;

public class Doctor {
    private int id;
    /**
     * prefix is kept apart from the names, so a caller building a display name joins prefix,
     * firstName and lastName itself.
     */
    private String prefix;
    private String firstName;
    private String lastName;
    private DoctorImage doctorImage;
    /**
     * Nothing here initialises the lists, so they stay null unless filled from outside the
     * constructor.
     */
    private List<Qualification> qualifications;
    private List<Specilazation> specializations;

    public int getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public DoctorImage getDoctorImage() {
        return doctorImage;
    }

    public List<Qualification> getQualifications() {
        return qualifications;
    }

    public List<Specilazation> getSpecializations() {
        return specializations;
    }
}
