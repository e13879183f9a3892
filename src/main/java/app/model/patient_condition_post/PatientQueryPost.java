/*
 * Request object for posting a patient query. The constructor sets the patient, doctor, consult
 * type and family-booking parts. Setters then add the date, slot, remarks, clinic, facility, visit
 * type, fees and payment details.
 */
package app.model.patient_condition_post;

public class PatientQueryPost {
    private BookForFamilyMember bookedForFamilyMember;
    private String patientQuery;
    private PatientResponse patient;
    private Doctor doctor;
    private ConsultType consultationType;
    private BookedForMedantaUserResponse bookedForMedantaUser;
    /**
     * Starts as the string "false", but the only constructor always overwrites it, even with null.
     */
    private String othersFamily = "false";
    private String preferredDate;
    /**
     * The date and time slot are plain strings passed through without checks.
     */
    private String preferredTimeSlot;
    private String remarks;
    private String clinicCode;
    private String facilityId;
    /**
     * Starts as an empty string rather than null, so getVisitTypeCode returns empty until set.
     */
    private String visitTypeCode = "";
    /**
     * Boxed Integer that starts null; getAppointmentfees unboxes it, so setAppointmentfees must
     * run first or the read throws NullPointerException.
     */
    private Integer appointmentfees;
    private AppointmentRequestsPayment appointmentRequestsPayment;

    public PatientQueryPost(BookForFamilyMember bookedForFamilyMember, String patientQuery, PatientResponse patient, Doctor doctor, ConsultType consultationType, BookedForMedantaUserResponse bookedForMedantaUser, String othersFamily) {
        this.bookedForFamilyMember = bookedForFamilyMember;
        this.patientQuery = patientQuery;
        this.patient = patient;
        this.doctor = doctor;
        this.consultationType = consultationType;
        this.bookedForMedantaUser = bookedForMedantaUser;
        this.othersFamily = othersFamily;
    }

    public void setPreferredDate(String preferredDate) {
        this.preferredDate = preferredDate;
    }

    public void setPreferredTimeSlot(String preferredTimeSlot) {
        this.preferredTimeSlot = preferredTimeSlot;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getAppointmentfees() {
        return appointmentfees;
    }

    /**
     * Takes a primitive int, so once set the fee can never return to null.
     */
    public void setAppointmentfees(int fees) {
        this.appointmentfees = fees;

    }

    public void setAppointmentRequestsPayment(AppointmentRequestsPayment appointmentRequestsPayment) {
        this.appointmentRequestsPayment = appointmentRequestsPayment;
    }

    public String getClinicCode() {
        return clinicCode;
    }

    public void setClinicCode(String clinicCode) {
        this.clinicCode = clinicCode;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getVisitTypeCode() {
        return visitTypeCode;
    }

    public void setVisitTypeCode(String visitTypeCode) {
        this.visitTypeCode = visitTypeCode;
    }
}
