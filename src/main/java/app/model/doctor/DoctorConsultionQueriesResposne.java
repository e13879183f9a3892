/*
 * A list of consultation query items together with a boolean last flag.
 */
package app.model.doctor;

import java.util.List;

public class DoctorConsultionQueriesResposne {
    private List<DoctorConsultionQueryItem> content;
    /**
     * Defaults to false when never set.
     */
    private boolean last;

    public List<DoctorConsultionQueryItem> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
