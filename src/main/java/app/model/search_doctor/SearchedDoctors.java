/*
 * Holds one page of doctor search results, a ranked list plus a last-page flag.
 */
package app.model.search_doctor;

import java.util.List;

public class SearchedDoctors {

    /**
     * Public, with no getter, unlike content; true marks the final page.
     */
    public boolean last;
    private List<DoctorList> content;

    public List<DoctorList> getDoctorsList() {
        return content;
    }

}
