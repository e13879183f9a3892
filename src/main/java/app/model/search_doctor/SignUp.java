/*
 * Carries a user's sign-up details: name, email, contact number with ISD code, gender,
 * nationality, full address, relation, birth date and a location object. The long constructor
 * fills those fifteen inputs. message, userName and a separate id string are filled afterwards
 * through setters, while id has neither a setter nor a constructor argument.
 */
package app.model.search_doctor;

import app.model.appointment.LocationForSignUp;

public class SignUp {

    private String id;
    /**
     * Every personal and address field is a plain string, so birth date and postal code get no
     * format check here.
     */
    private String firstName, email, lastName, contactNumber, isdCode, gender, natioanlity, city, country, state, relation, postalCode, birthDate, streetAddress;
    private LocationForSignUp location;
    private String medantaId;
    private String userName;
    private String message;

    /**
     * The empty constructor leaves every field null.
     */
    public SignUp() {
    }

    /**
     * All fourteen string parameters share one type, so swapping two, such as city and state,
     * still compiles and stores the values silently in the wrong fields.
     */
    public SignUp(String firstName, String email, String lastName, String contactNumber, String isdCode, String gender, String natioanlity, String city, String country, String state, String relation, String postalCode, String birthDate, String streetAddress, LocationForSignUp location) {
        this.firstName = firstName;
        this.email = email;
        this.lastName = lastName;
        this.contactNumber = contactNumber;
        this.isdCode = isdCode;
        this.gender = gender;
        this.natioanlity = natioanlity;
        this.city = city;
        this.country = country;
        this.state = state;
        this.relation = relation;
        this.postalCode = postalCode;
        this.birthDate = birthDate;
        this.streetAddress = streetAddress;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return lastName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public String getGender() {
        return gender;
    }

    public String getNatioanlity() {
        return natioanlity;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getRelation() {
        return relation;
    }

    /**
     * message, userName and the id set at 256 are the only fields that can change after
     * construction.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMedantaId(String medantaId) {
        this.medantaId = medantaId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
