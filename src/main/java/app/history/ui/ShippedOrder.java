/*
 * Holds one shipped-order entry as Gson maps it: the order as a nested OrderKat, a user whose
 * phone HistoryFragment passes on, and a last latitude and longitude. HistoryFragment reads only
 * the two getters.
 */
package app.history.ui;

import com.cyrero.app.Model.user.User;
import com.google.gson.annotations.SerializedName;

public class ShippedOrder {
    @SerializedName("id")
    public Long id;
    @SerializedName("user")
    public User user;
    @SerializedName("orderKat")
    public OrderKat orderKat;
    @SerializedName("lastLng")
    public double lastLng;
    @SerializedName("lastLat")
    public double lastLat;

    public OrderKat getOrderKat() {
        return orderKat;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "OrderDikirim{" +
                "id=" + id +
                ", user=" + user +
                ", orderKat=" + orderKat +
                ", lastLng=" + lastLng +
                ", lastLat=" + lastLat +
                '}';
    }
}
