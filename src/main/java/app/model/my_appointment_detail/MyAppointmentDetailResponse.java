/*
 * Read-only view of one appointment's details, exposed as getters over private fields. It gathers
 * the patient query and status strings, who booked the appointment and for whom, the doctor,
 * consultation type and schedule, permission flags, uploaded files, recommendation and follow-up
 * data, pending queries and payment values. No field is assigned in the class, so unset flags read
 * false, the fee reads 0 and references read null.
 */
package app.model.my_appointment_detail;

import app.model.AppointmentConsultationType;
import app.model.BookedByUser;
import app.model.Doctor;
import app.model.patient_condition_post.BookForFamilyMember;
import app.model.patient_condition_post.BookedForMedantaUserResponse;

import java.util.List;

public class MyAppointmentDetailResponse {
	private int id;

	private String patientQuery;

	private String status;

	private String appointmentOriginStatus;

	private String createdDateTime;

	private BookedByUser bookedByUser;

	/**
	 * Doctor here is app.model.Doctor, not the instant_booking Doctor.
	 */
	private Doctor doctor;

	private AppointmentConsultationType consultationType;

	private Schedule schedule;

	/**
	 * These four permission flags are plain booleans, so a missing value reads false, never null.
	 */
	private boolean patientAllowedToPay;

	private boolean patientAllowedToCancel;

	private boolean patientAllowedToUploadFiles;

	private boolean showPayNowButton;

	/**
	 * Uploaded files as UploadEntity items. This list and awaitingDetails are returned as stored,
	 * not copied.
	 */
	private List<UploadEntity> uploadEntity;

	private boolean recommendationReleased;

	private String recommendationType;

	private String recommendationFileName;

	/**
	 * Follow-up files are nested one level down, inside FollowUpSuggestedResponse.
	 */
	private FollowUpSuggestedResponse followUpSuggested;

	private List<AwaitingDetail> awaitingDetails;

	private String preferredDate;

	private String preferredTimeSlot;

	private String remarks;

	private String recommendationFileContentType;

	/**
	 * meetingid keeps its lowercase spelling, so its getter is getMeetingid.
	 */
	private String meetingid;

	private boolean facilitatorGlobalLevelViewOpdNotes;

	private String clinicCode;

	private String facilityId;

	/**
	 * Payment request details that expose only refundApplicable, as text.
	 */
	private AppointmentRequestDTOAppointmentDetail appointmentRequestsPayment;

	/**
	 * paymentStatus is a String, not an enum, so any text received passes through unchanged.
	 */
	private String paymentStatus;

	private BookForFamilyMember bookedForFamilyMember;

	private BookedForMedantaUserResponse bookedForMedantaUser;

	/**
	 * appointmentfees is an int, so it cannot hold a fractional fee.
	 */
	private int appointmentfees;

	public int getId() {
		return id;
	}

	public String getPatientQuery() {
		return patientQuery;
	}

	public String getStatus() {
		return status;
	}

	public String getAppointmentOriginStatus() {
		return appointmentOriginStatus;
	}

	public String getCreatedDateTime() {
		return createdDateTime;
	}

	public BookedByUser getBookedByUser() {
		return bookedByUser;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public AppointmentConsultationType getConsultationType() {
		return consultationType;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public List<UploadEntity> getUploadEntity() {
		return uploadEntity;
	}

	public boolean isRecommendationReleased() {
		return recommendationReleased;
	}

	public String getRecommendationType() {
		return recommendationType;
	}

	public String getRecommendationFileName() {
		return recommendationFileName;
	}

	public FollowUpSuggestedResponse getFollowUpSuggested() {
		return followUpSuggested;
	}

	public List<AwaitingDetail> getAwaitingDetails() {
		return awaitingDetails;
	}

	public String getPreferredDate() {
		return preferredDate;
	}

	public String getPreferredTimeSlot() {
		return preferredTimeSlot;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getRecommendationFileContentType() {
		return recommendationFileContentType;
	}

	public String getMeetingid() {
		return meetingid;
	}

	public boolean isFacilitatorGlobalLevelViewOpdNotes() {
		return facilitatorGlobalLevelViewOpdNotes;
	}

	public String getClinicCode() {
		return clinicCode;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public AppointmentRequestDTOAppointmentDetail getAppointmentRequestsPayment(){
		return appointmentRequestsPayment;
	}

	public String getPaymentStatus(){
		return paymentStatus;
	}

	public BookForFamilyMember getBookedForFamilyMember() {
		return bookedForFamilyMember;
	}

	public BookedForMedantaUserResponse getBookedForMedantaUser() {
		return bookedForMedantaUser;
	}

	public int getAppointmentfees(){
		return appointmentfees;
	}

	public boolean isPatientAllowedToPay() {
		return patientAllowedToPay;
	}

	public boolean isPatientAllowedToCancel() {
		return patientAllowedToCancel;
	}

	public boolean isPatientAllowedToUploadFiles() {
		return patientAllowedToUploadFiles;
	}

	public boolean isShowPayNowButton() {
		return showPayNowButton;
	}
}
