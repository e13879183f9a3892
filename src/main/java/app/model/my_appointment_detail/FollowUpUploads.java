/*
 * Read-only metadata of one follow-up file: an int id, content type, original and stored names,
 * upload date as text, and a fileSegregation value.
 */
package app.model.my_appointment_detail;

public class FollowUpUploads {
    private int id;

    private String contentype;

    private String originalName;

    private String uploadedDate;

    private String name;

    /**
     * fileSegregation is a free String, and nothing in the class limits its values.
     */
    private String fileSegregation;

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

    public String getFileSegregation() {
        return fileSegregation;
    }
}
