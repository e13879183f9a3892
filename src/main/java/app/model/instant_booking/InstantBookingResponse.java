/*
 * Read-only result of an instant booking: consultation, date, time slot, doctor, clinic, facility,
 * a blocked reference id, prepayment and refund values, and a message. Only the message can be
 * replaced, through its setter.
 */
package app.model.instant_booking;

import app.model.search_doctor.DoctorDto;

public class InstantBookingResponse{
	private Consultations consultations;

	private String date;

	/**
	 * Typed as DoctorDto from search_doctor, not this package's Doctor.
	 */
	private DoctorDto doctor;

	private String clinicCode;

	private String blockedRefId;

	private String facilityId;

	private String timeSlot;

	/**
	 * prepaymentMandatory and refundApplicable are Strings, so callers read them as text rather
	 * than as booleans.
	 */
	private String prepaymentMandatory;

	private String refundApplicable;

	private String message;

	public String getDate() {
		return date;
	}

	public DoctorDto getDoctor() {
		return doctor;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public String getBlockedRefId() {
		return blockedRefId;
	}

	public String getTimeSlot() {
		return timeSlot;
	}

	public String getPrepaymentMandatory() {
		return prepaymentMandatory;
	}

	public String getClinicCode() {
		return clinicCode;
	}

	public Consultations getConsultations() {
		return consultations;
	}

	public String getRefundApplicable() {
		return refundApplicable;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
