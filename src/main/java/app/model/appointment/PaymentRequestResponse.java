/*
 * Result of a payment request: the new appointment id, order parameters for the payment step, and
 * a message that callers may replace.
 */
package app.model.appointment;

import app.model.payment_and_reciepts.OrderResponse;

public class PaymentRequestResponse {

    private String message;
    private int appointmentId;
    private OrderResponse paymentRequestParameters;


    public int getAppointmentId() {
        return appointmentId;
    }

    public OrderResponse getPaymentRequestParameters() {
        return paymentRequestParameters;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
