/*
 * Wraps the list of pending-document items; the list is null until set.
 */
package app.model.doctor;

import java.util.List;

public class PendingDocumentResponse {
    private List<PendingDocumentItem> content;

    public List<PendingDocumentItem> getContent() {
        return content;
    }
}
