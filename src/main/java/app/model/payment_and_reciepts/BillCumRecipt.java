/*
 * Read-only metadata for one bill or receipt document: id, content type, original and stored
 * names, and upload date.
 */
package app.model.payment_and_reciepts;

public class BillCumRecipt {
    private int id;
    private String contentype;
    private String originalName;
    /**
     * The upload date stays an unparsed string.
     */
    private String uploadedDate;
    private String name;

    public int getId() {
        return id;
    }

    public String getContentype() {
        return contentype;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public String getName() {
        return name;
    }
}
