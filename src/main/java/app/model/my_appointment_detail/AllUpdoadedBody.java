/*
 * Wraps an array of upload entity strings; the constructor stores the array reference as given.
 */
package app.model.my_appointment_detail;

public class AllUpdoadedBody {
    private String[] uploadEntity;

    public AllUpdoadedBody(String[] uploadEntity) {
        this.uploadEntity = uploadEntity;
    }
}
