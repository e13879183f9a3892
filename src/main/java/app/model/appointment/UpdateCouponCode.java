/*
 * Request carrying a coupon code, an appointment id and a fee, all strings. They are set once in
 * the constructor and have no getters.
 */
package app.model.appointment;

public class UpdateCouponCode {

    private String couponCode;

    private String appointmentId;

    private  String appointmentFees;
    public UpdateCouponCode(String couponCode, String appointmentId, String appointmentFees) {

        this.couponCode=couponCode;
        this.appointmentId=appointmentId;
        this.appointmentFees=appointmentFees;
    }
}
