/*
 * Carries the whole profile: identity, contact, address, image, medication flag, id-proof data and
 * a message. Getters serve display, and setters cover only the fields a change-contact request may
 * alter.
 */
package app.model;

import app.model.family_members.IdProofFile;
import app.model.search_doctor.Image;

import java.io.Serializable;

/**
 * The signed-in user or a family member (Family.familyMember). Serializable because it travels in
 * Bundles; id is numeric text that callers parse with Integer.parseInt. The setters serve the
 * change-contact request, which posts this object back.
 */
public class Profile implements Serializable {
    /**
     * Numeric text. An empty or non-numeric value makes the callers' Integer.parseInt throw
     * NumberFormatException.
     */
    private String id;
    private String medantaId;
    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * It has no setter, so a contact change through this object replaces contactNumber and leaves
     * isdCode as it was.
     */
    private String isdCode;
    private String contactNumber;
    private String gender;
    private String birthDate;
    private String streetAddress;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    /**
     * Serialising a Profile serialises this Image and any set IdProofFile, so both must be
     * Serializable or writing to a Bundle fails with NotSerializableException.
     */
    private Image image;
    private boolean medicationAllowed;
    private String mphrxPatientId;
    /**
     * idProofType and idProofFile are write-only here. They have setters but no getters, so they
     * only leave with the object itself.
     */
    private String idProofType;
    private IdProofFile idProofFile;
    /**
     * Write-only as well: setMessage fills it, and no getter reads it back.
     */
    private String message;

    public String getId() {
        return id;
    }

    public String getMedantaId() {
        return medantaId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Image getImage() {
        return image;
    }

    public boolean isMedicationAllowed() {
        return medicationAllowed;
    }

    public String getMphrxPatientId() {
        return mphrxPatientId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setIdProofType(String idProofType) {
        this.idProofType = idProofType;
    }

    public void setIdProofFile(IdProofFile idProofFile) {
        this.idProofFile = idProofFile;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
