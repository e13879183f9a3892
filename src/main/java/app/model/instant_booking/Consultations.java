/*
 * Read-only description of one consultation offer: its type, fee, doctor, clinic, facility and
 * active flag. No constructor or setter assigns the fields, so unpopulated ints read 0, the flag
 * false and references null.
 */
package app.model.instant_booking;

public class Consultations {
	private ConsultationType consultationType;

	/**
	 * The fee is an int, so it cannot hold a fractional amount.
	 */
	private int fee;

	private int doctorId;

	private String clinicCode;

	private int id;

	private boolean active;

	private String facilityId;

	public String getFacilityId() {
		return facilityId;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public int getFee() {
		return fee;
	}

	public boolean isActive() {
		return active;
	}

	public int getId() {
		return id;
	}

	public String getClinicCode() {
		return clinicCode;
	}

	public ConsultationType getConsultationType() {
		return consultationType;
	}
}
