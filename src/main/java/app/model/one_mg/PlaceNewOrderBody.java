/*
 * Write-only request body for placing an order. Callers fill the address, contact, order choice,
 * comments and prescription entries through setters. With no getters, the values leave the object
 * only through reflection, such as serialization.
 */
package app.model.one_mg;

import java.util.List;

public class PlaceNewOrderBody {
    private String addressName;
    private String addressStreet1;

    private String addressStreet2;

    private String city;

    private String state;

    private String country;
    /**
     * Pin code and contact number are strings, so leading zeros are kept.
     */
    private String pinCode;
    private String contactNumber;
    private String addressType;
    /**
     * Stores the caller's list reference as passed, so a null or empty list is kept unchanged.
     */
    private List<PlaceNeworderFileBody> prescriptionDTOList;
    private String orderChoice;
    private String comments;
    /**
     * The address id sits beside the full address fields, and nothing here requires one or the
     * other.
     */
    private String addressId;

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setAddressStreet1(String addressStreet1) {
        this.addressStreet1 = addressStreet1;
    }

    public void setAddressStreet2(String addressStreet2) {
        this.addressStreet2 = addressStreet2;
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

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setPrescriptionDTOList(List<PlaceNeworderFileBody> prescriptionDTOList) {
        this.prescriptionDTOList = prescriptionDTOList;
    }

    public void setOrderChoice(String orderChoice) {
        this.orderChoice = orderChoice;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
