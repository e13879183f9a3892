/*
 * Gson-mapped detail of one medication order: a status string, its payment detail and a list of
 * Prescription entries, each carrying a url. A field stays null when its key is missing from the
 * JSON.
 */
package app.model.medication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MedicationOrderDetailResponse {
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("payment_detail")
    @Expose
    private PaymentDetail paymentDetail;

    @SerializedName("prescriptions")
    @Expose
    private List<Prescription> prescriptions;

    public String getStatus() {
        return status;
    }

    public PaymentDetail getPaymentDetail() {
        return paymentDetail;
    }

    public List<Prescription> getPrescriptions() {
        return prescriptions;
    }
}
