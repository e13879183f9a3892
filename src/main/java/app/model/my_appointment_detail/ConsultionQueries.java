/*
 * Wraps a list of ChatResponse entries under content; the getter returns that list itself.
 */
package app.model.my_appointment_detail;

import java.util.List;

public class ConsultionQueries {
    private List<ChatResponse> content;

    public List<ChatResponse> getContent() {
        return content;
    }
}
