/*
 * Read-only holder of refundApplicable, kept as text rather than a boolean.
 */
package app.model.my_appointment_detail;

public class AppointmentRequestDTOAppointmentDetail {
	private String refundApplicable;

	public String getRefundApplicable(){
		return refundApplicable;
	}
}
