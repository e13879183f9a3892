/*
 * Follow-up visit terms, all held as strings, covering whether a free visit is allowed, the
 * applicable and discounted fees and the chargeable visit type.
 */
package app.model.appointment;

public class AppointmentFollowUpData {

    /**
     * These fields are public as well as having getters, so callers can also write them directly.
     */
    public String allowFreeVisit;
    public String applicableFee;
    public String chargeableVisitType;
    public String discountedFee;

    public String getAllowFreeVisit() {
        return allowFreeVisit;
    }

    public String getApplicableFee() {
        return applicableFee;
    }

    public String getChargeableVisitType() {
        return chargeableVisitType;
    }

    public String getDiscountedFee() {
        return discountedFee;
    }
}
