/*
 * One page of payment items, with a total count and first and last page flags.
 */
package app.model.payment_and_reciepts;

import java.util.List;

public class PaymentReciptResponse {
    /**
     * The flags default to false and the count to 0 when absent.
     */
    private boolean last;

    private int totalElements;
    private List<PaymentItem> content;
    private boolean first;

    public boolean isLast() {
        return last;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public boolean isFirst() {
        return first;
    }

    public List<PaymentItem> getContent() {
        return content;
    }
}
