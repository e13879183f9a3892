/*
 * Holds one doctor's search data: name parts, title prefix, gender, experience, a photo, and lists
 * of qualifications, specializations and practice locations, all keyed by an int id. Values are
 * read only through getters, and no method here assigns them. The class is Serializable, as are
 * Image and DoctorLocations, so the object can be passed along as one unit.
 */
package app.model.search_doctor;

import java.io.Serializable;
import java.util.List;

public class DoctorDto implements Serializable {

    private String email;
    private String firstName;
    private String lastName;
    /**
     * Experience is held as text, not a number, so any comparison or arithmetic needs parsing
     * first.
     */
    private String experience;
    private String middleName;
    private String prefix;
    private String gender;
    private Image image;
    /**
     * All three lists stay null until filled, so check them before iterating.
     */
    private List<Qualification> qualifications;
    private List<Specilazation> specializations;
    private List<DoctorLocations> locations;
    private int id;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getExperience() {
        return experience;
    }

    public Image getImage() {
        return image;
    }

    public List<Qualification> getQualifications() {
        return qualifications;
    }

    public int getId() {
        return id;
    }

    public String getMiddleName() {
        return middleName;
    }

    public List<Specilazation> getSpecializations() {
        return specializations;
    }

    public String getGender() {
        return gender;
    }

    public List<DoctorLocations> getLocations() {
        return locations;
    }

    public String getPrefix() {
        return prefix;
    }
}
