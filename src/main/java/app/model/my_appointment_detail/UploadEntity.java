/*
 * Read-only metadata of an uploaded file: an int id, content type, stored name, url and original
 * name.
 */
package app.model.my_appointment_detail;

public class UploadEntity {
    private int id;

    private String contentype;

    private String name;

    private String url;

    /**
     * Sits before its field; declaration order in Java does not change what this getter returns.
     */
    public String getOriginalName() {
        return originalName;
    }

    private String originalName;

    public int getId() {
        return id;
    }

    public String getContentype() {
        return contentype;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
