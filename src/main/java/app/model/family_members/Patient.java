/*
 * Serializable patient profile: name, gender, contact details, address parts, birth date,
 * nationality, login state and an image. Every field except id is a String or a PatientImage, so
 * the birth date and firstLogin are text rather than a date or a boolean, and callers must parse
 * them. Fields have getters only and keep their Java defaults unless they are filled from outside.
 */
package app.model.family_members;

import java.io.Serializable;

public class Patient implements Serializable {
    private String gender;
    /**
     * The ISD code and the contact number are stored separately, and nothing here joins them into
     * one full number.
     */
    private String isdCode;
    private String natioanlity;
    private String city;
    private String country;
    private String state;
    private String postalCode;
    private String streetAddress;
    private String birthDate;
    private String email;
    private int id;
    /**
     * firstLogin is a String here, while Doctor keeps firstLogin as a boolean.
     */
    private String firstLogin;
    private String password;
    private String firstName;
    private PatientImage image;
    private String lastName;
    private String medantaId;
    private String contactNumber;

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public PatientImage getImage() {
        return image;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMedantaId() {
        return medantaId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getGender() {
        return gender;
    }

    public String getIsdCode() {
        return isdCode;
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
}
