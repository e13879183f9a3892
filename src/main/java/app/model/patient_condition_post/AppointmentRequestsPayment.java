/*
 * Payment details attached to an appointment request, filled only through setters and never read
 * back by getters here.
 */
package app.model.patient_condition_post;

import app.model.appointment.CouponCodeDTO;

public class AppointmentRequestsPayment {
    /**
     * The prepayment and refund flags are strings, not booleans, so callers choose the exact text
     * stored.
     */
    private String  prepaymentMandatory;
    private String refundApplicable;
    private String  blockReferenceId;
    /**
     * Amounts are whole ints; an unset amount stays 0 and an unset coupon stays null.
     */
    private int originalAmount;
    private CouponCodeDTO couponCodeDTO;
    private int discountedAmount;

    public void setPrepaymentMandatory(String prepaymentMandatory) {
        this.prepaymentMandatory = prepaymentMandatory;
    }

    public void setRefundApplicable(String refundApplicable) {
        this.refundApplicable = refundApplicable;
    }

    public void setBlockReferenceId(String blockReferenceId) {
        this.blockReferenceId = blockReferenceId;
    }

    public void setOriginalAmount(int originalAmount) {
        this.originalAmount = originalAmount;
    }

    public void setCouponCodeDTO(CouponCodeDTO couponCodeDTO) {
        this.couponCodeDTO = couponCodeDTO;
    }

    public void setDiscountedAmount(int discountedAmount) {
        this.discountedAmount = discountedAmount;
    }
}
