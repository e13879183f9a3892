package app.model.medication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Serializable because it travels in a Bundle, so its Address and Orders are too. orders is typed
 * so that Gson builds Order objects, not maps.
 */
public class GroupOrder implements Serializable {
    @SerializedName("group_id")
    @Expose
    private String groupId;

    @SerializedName("formatted_order_date")
    @Expose
    private String formattedOrderDate;

    @SerializedName("address")
    @Expose
    private Address address;

    @SerializedName("orders")
    @Expose
    private List<Order> orders;

    public String getGroupId() {
        return groupId;
    }

    public String getFormattedOrderDate() {
        return formattedOrderDate;
    }

    public Address getAddress() {
        return address;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
