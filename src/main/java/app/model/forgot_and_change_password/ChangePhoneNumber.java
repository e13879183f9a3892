/*
 * Bundles a phone-number change request, with names, contact number and ISD code, ID proof type,
 * user name and an ID proof file. The constructor sets every field, and nothing in the class reads
 * them back.
 */
package app.model.forgot_and_change_password;

public class ChangePhoneNumber {
    private String firstName;

    private String lastName;

    private String contactNumber;

    private String isdCode;

    private String idProofType;


    private String userName;

    /**
     * Refers to the proof file only through an IdProofFile, which wraps an int id and holds no
     * file content.
     */
    private IdProofFile idProofFile;

    public ChangePhoneNumber(String firstName, String lastName, String contactNumber,
                             String isdCode, String idProofType, String userName,
                             IdProofFile idProofFile) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.contactNumber = contactNumber;
        this.isdCode = isdCode;
        this.idProofType = idProofType;
        this.userName = userName;
        this.idProofFile = idProofFile;
    }
}
