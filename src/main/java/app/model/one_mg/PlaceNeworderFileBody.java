/*
 * Holds one prescription entry for an order list, set through setters, with no getters to read it
 * back.
 */
package app.model.one_mg;

public class PlaceNeworderFileBody {
    private String prescriptionId;
    private String prescriptionURL;

    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    public void setPrescriptionURL(String prescriptionURL) {
        this.prescriptionURL = prescriptionURL;
    }
}
