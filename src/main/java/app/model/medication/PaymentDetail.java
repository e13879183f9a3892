/*
 * Holds a nullable Double total payable amount, which can be read and replaced.
 */
package app.model.medication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentDetail {

    @SerializedName("total_payable_amount")
    @Expose
    private Double totalPayableAmount;

    public Double getTotalPayableAmount() {
        return totalPayableAmount;
    }

    public void setTotalPayableAmount(Double totalPayableAmount) {
        this.totalPayableAmount = totalPayableAmount;
    }

}
