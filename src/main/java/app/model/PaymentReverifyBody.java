/*
 * Holds an order ID and a merchant ID set at construction, with no accessors.
 */
package app.model;

public class PaymentReverifyBody {
    private String orderID;
    private String merchantID;

    public PaymentReverifyBody(String orderID, String merchantID) {
        this.orderID = orderID;
        this.merchantID = merchantID;
    }
}
