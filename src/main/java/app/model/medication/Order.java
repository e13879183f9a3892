/*
 * Gson-mapped order inside a GroupOrder, carrying only its status string; it is Serializable so a
 * GroupOrder can hold it.
 */
package app.model.medication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Order implements Serializable {
    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
