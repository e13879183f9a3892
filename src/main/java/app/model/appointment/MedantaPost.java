/*
 * Sign-up payload built in one constructor call from contact, identity and location details, plus
 * one id field that is filled in afterwards. Only that id has accessors; the other fields keep
 * their constructor values.
 */
package app.model.appointment;

public class MedantaPost {

    private String contactNumber;

    private String isdCode;

    private String email;
    private String firstName;
    private String lastName;
    private String gender;
    private String birthDate;

    private String nationality;

    private String city;

   private LocationForSignUp location;

   /**
    * The constructor does not set this, so it stays null until its setter is called.
    */
   private String medantaId;

    /**
     * Takes nine strings and a location. City appears both here and inside the location, and each
     * copy is set separately.
     */
    public MedantaPost(String contactNumber, String isdCode, String email, String firstName, String lastName, String gender, String birthDate, String nationality, String city, LocationForSignUp location) {

        this.contactNumber=contactNumber;
        this.isdCode=isdCode;
        this.email=email;
        this.firstName=firstName;
        this.lastName=lastName;
        this.gender=gender;
        this.birthDate=birthDate;
        this.nationality=nationality;
        this.city=city;
        this.location=location;
    }
    public String getMedantaId() {
        return medantaId;
    }

    public void setMedantaId(String medantaId) {
        this.medantaId = medantaId;
    }
}
