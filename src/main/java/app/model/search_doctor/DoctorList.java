/*
 * Pairs a doctor record with an int rank, forming one entry of a search result list.
 */
package app.model.search_doctor;

public class DoctorList {

    private int rank;
    private DoctorDto doctorDto;

    public int getRank() {
        return rank;
    }


    public DoctorDto getDoctorDto() {
        return doctorDto;
    }
}
