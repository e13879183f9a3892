package app.model;

/**
 * One entry of the OTP patient list. id and patientId are nullable and kept as text: Gson reads a
 * JSON number into a String field as written ("12"), where an Object field would give 12.0.
 */
public class Patient {
    private String id;
    private String patientId;
    private String patientName;
    private String emailId;
    private String mobileNo;
    private String gender;
    private String dateOfBirth;

    public String getId() {
        return id;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getGender() {
        return gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }
}
