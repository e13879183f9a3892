/*
 * Holds the address of a medication group order as Gson fills it from JSON. Each field maps to the
 * snake_case key named in its SerializedName annotation, and Expose lets it through when Gson is
 * built to require that annotation. Every value is a String, id and pincode included, and there
 * are only getters. It is Serializable so it can travel with the GroupOrder that holds it.
 */
package app.model.medication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Address implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("contact_number")
    @Expose
    private String contactNumber;

    @SerializedName("street1")
    @Expose
    private String street1;

    /**
     * When a key such as street2 is missing from the JSON, Gson leaves the field null, so callers
     * must expect null here.
     */
    @SerializedName("street2")
    @Expose
    private String street2;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("pincode")
    @Expose
    private String pincode;

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("address_type")
    @Expose
    private String addressType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getStreet1() {
        return street1;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }

    public String getCountry() {
        return country;
    }

    public String getAddressType() {
        return addressType;
    }
}
