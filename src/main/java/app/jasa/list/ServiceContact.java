/*
 * Gson model for one service contact. Name, address, phone and coordinates come from JSON, and the
 * coordinates are kept as strings.
 */
package app.jasa.list;

import com.google.gson.annotations.SerializedName;

public class ServiceContact {

    @SerializedName("nama")
    public String name;

    @SerializedName("alamat")
    public String address;

    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;


    /**
     * Has no SerializedName annotation. ServiceContactAdapter flips it to show or hide the row's
     * details, and it is false by default.
     */
    public boolean expanded;

    @SerializedName("telp")
    public String phone;

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
