/*
 * Write-only carrier for one coupon code; it has a setter but no getter.
 */
package app.model.appointment;

public class CouponCodeDTO {

    private String couponCode;

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }
}
