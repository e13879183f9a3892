/*
 * Read-only pending query: its id, query text, the creator's first and last names, and the list of
 * attached UploadEntity files, returned as stored.
 */
package app.model.my_appointment_detail;

import java.util.List;

public class AwaitingDetail {
    private int id;

    private String query;

    private String createdByFirstName;

    /**
     * Sits before its field; declaration order in Java does not change what this getter returns.
     */
    public String getCreatedByLastName() {
        return createdByLastName;
    }

    private String createdByLastName;

    private List<UploadEntity> uploadEntity;

    public int getId() {
        return id;
    }

    public String getQuery() {
        return query;
    }

    public String getCreatedByFirstName() {
        return createdByFirstName;
    }

    public List<UploadEntity> getUploadEntity() {
        return uploadEntity;
    }
}
