/*
 * Gson-mapped list of medication orders: a total count and the group orders, each bundling Orders
 * under one address and order date.
 */
package app.model.medication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MyMedicationListResponse {
    /**
     * total is an Integer, so it is null, not 0, when the key is absent.
     */
    @SerializedName("total")
    @Expose
    private Integer total;

    @SerializedName("group_orders")
    @Expose
    private List<GroupOrder> groupOrders;

    public Integer getTotal() {
        return total;
    }

    public List<GroupOrder> getGroupOrders() {
        return groupOrders;
    }
}
