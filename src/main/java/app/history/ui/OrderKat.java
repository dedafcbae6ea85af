/*
 * Holds one order as Gson maps it from JSON, each field bound to the key in its SerializedName.
 * HistoryFragment's adapters read the address, id, order number and last-modified text through the
 * getters, and ShippedOrder nests one instance.
 */
package app.history.ui;

import com.cyrero.app.Model.user.User;
import com.google.gson.annotations.SerializedName;

public class OrderKat {
    @SerializedName("id")
    public Long id;
    @SerializedName("noOrder")
    public String noOrder;
    @SerializedName("owner")
    public User owner;
    @SerializedName("latKirim")
    public double latKirim;
    @SerializedName("lngKirim")
    public double lngKirim;
    /**
     * Kept as text; HistoryFragment parses it with the pattern yyyy/MM/dd HH:mm:ss.
     */
    @SerializedName("lastModify")
    public String lastModify;
    @SerializedName("alamat")
    public String alamat;

    public String getAlamat() {
        return alamat;
    }

    public Long getId() {
        return id;
    }

    public String getLastModify() {
        return lastModify;
    }

    public String getNoOrder() {
        return noOrder;
    }

    @Override
    public String toString() {
        return "OrderKat{" +
                "id=" + id +
                ", noOrder='" + noOrder + '\'' +
                ", owner='" + owner + '\'' +
                ", latKirim=" + latKirim +
                ", lngKirim=" + lngKirim +
                ", lastModify='" + lastModify + '\'' +
                ", alamat='" + alamat + '\'' +
                '}';
    }
}
