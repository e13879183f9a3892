/*
 * Immutable value pairing a contact number with an external key. Both are set once in the
 * constructor and only read back through the getters.
 */
package app.model;

public class GenerateOTP {
    private final String contactNumber;
    private final String externalKey;


    public GenerateOTP(String contactNumber, String externalKey) {
        this.contactNumber = contactNumber;
        this.externalKey = externalKey;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getExternalKey() {
        return externalKey;
    }
}
