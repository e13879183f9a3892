/*
 * Request body for an appointment payment: patient, doctor, time slot, date, clinic and facility,
 * consultation type, remarks, fee, discount and family-booking details. Callers fill it through
 * setters, and only visitTypeCode can be read back. Its parts come from the patient-condition,
 * appointment-detail and appointment packages, so one booking combines objects from all three.
 */
package app.model.appointment;

import app.model.my_appointment_detail.Schedule;
import app.model.patient_condition_post.AppointmentRequestsPayment;
import app.model.patient_condition_post.BookForFamilyMember;
import app.model.patient_condition_post.BookedForMedantaUserResponse;
import app.model.patient_condition_post.ConsultType;
import app.model.patient_condition_post.Doctor;
import app.model.patient_condition_post.PatientResponse;

public class PaymentRequestQueryModel {

    private PatientResponse patient;

    private Doctor doctor;


    private String preferredTimeSlot;
    private String clinicCode;
    private String preferredDate;
    private String facilityId;


    private  String remarks;
    /**
     * The discount is kept as the raw string the caller passes in.
     */
    private String discountedFromHis;

    private ConsultType consultationType;

    private  String patientQuery;

    /**
     * This family flag is a string, not a boolean, and holds the text false until setOthersFamily
     * replaces it.
     */
    private String othersFamily="false";


    /**
     * Starts as an empty string rather than null, so getVisitTypeCode returns empty text when it
     * was never set.
     */
    private String	visitTypeCode="";


    public void setBookedForFamilyMember(BookForFamilyMember bookedForFamilyMember) {
        this.bookedForFamilyMember = bookedForFamilyMember;
    }

    /**
     * This family-member field and the other booked-for field are separate; nothing here stops
     * both from being set at once.
     */
    private BookForFamilyMember bookedForFamilyMember;



    private BookedForMedantaUserResponse bookedForMedantaUser;

    /**
     * The fee is a string here, unlike the integer fee in AppliedCoupenCode, so numbers must be
     * converted before they are set.
     */
    private String appointmentfees;


    /**
     * Nested payment details, which only setAppointmentRequestsPayment can assign.
     */
    private AppointmentRequestsPayment appointmentRequestsPayment;

    public  void setAppointmentRequestsPayment(AppointmentRequestsPayment appointmentRequestsPayment)
    {
        this.appointmentRequestsPayment=appointmentRequestsPayment;
    }

    /**
     * This is the appointment-detail Schedule type, not the ScheduleForAppointment used by
     * AppointmentScheduleModel.
     */
    private Schedule schedule;


    public void setPatientQuery(String patientQuery) {
        this.patientQuery = patientQuery;
    }

    public void setPatient(PatientResponse patient) {
        this.patient = patient;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public void setConsultationType(ConsultType consultationType) {
        this.consultationType = consultationType;
    }

    public void setBookedForMedantaUser(BookedForMedantaUserResponse bookedForMedantaUser) {
        this.bookedForMedantaUser = bookedForMedantaUser;
    }

    public void setOthersFamily(String othersFamily) {
        this.othersFamily = othersFamily;
    }

        public void setPreferredDate(String preferredDate) {
        this.preferredDate = preferredDate;
    }



    public void setAppointmentfees(String appointmentfees) {
        this.appointmentfees = appointmentfees;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setDiscountedFromHis(String discountedFromHis) {
        this.discountedFromHis = discountedFromHis;
    }

    public void setPreferredTimeSlot(String preferredTimeSlot) {
        this.preferredTimeSlot = preferredTimeSlot;
    }

    public void setClinicCode(String clinicCode) {
        this.clinicCode = clinicCode;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public String getVisitTypeCode() {
        return visitTypeCode;
    }

    public void setVisitTypeCode(String visitTypeCode) {
        this.visitTypeCode = visitTypeCode;
    }
}
