/*
 * Gson-mapped checkout data: each field is filled from the JSON key named in its SerializedName
 * annotation, and the getters return the fields unchanged. The lists and the Wh field start
 * non-null, so when Gson builds the object through the no-argument constructor, a missing key
 * leaves them empty. The boxed ongkir and total then stay null, and distanceKm stays 0.
 */
package com.cyrero.app.Model.Belanja;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CO {
    @SerializedName("item")
    public List<Item> items = new ArrayList<>();
    @SerializedName("jumlah")
    public List<Long> quantities = new ArrayList<>();
    @SerializedName("wh")
    public Wh warehouse = new Wh();
    /**
     * Boxed, so it is null when the key is missing or null in the JSON.
     */
    @SerializedName("ongkir")
    public Long ongkir;
    @SerializedName("metode")
    public List<MetodePembayaran> paymentMethods = new ArrayList<>();
    @SerializedName("jarak")
    public String distanceText;
    /**
     * Filled from the "distance" key, separately from the "jarak" text in distanceText.
     */
    @SerializedName("distance")
    public int distanceKm;
    @SerializedName("alamatKirim")
    public String shippingAddress;
    @SerializedName("total")
    public Long total;

    public String getShippingAddress() {
        return shippingAddress;
    }

    public int getDistance() {
        return distanceKm;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public List<Long> getQuantities() {
        return quantities;
    }

    public List<MetodePembayaran> getPaymentMethods() {
        return paymentMethods;
    }

    public Long getOngkir() {
        return ongkir;
    }

    public Long getTotal() {
        return total;
    }

    public Wh getWarehouse() {
        return warehouse;
    }

    /**
     * Leaves out distanceKm, shippingAddress and paymentMethods, and labels the quantities as jml.
     */
    @Override
    public String toString() {
        return "CO{" +
                "item=" + items +
                ", jml=" + quantities +
                ", total=" + total +
                ", wh=" + warehouse +
                ", ongkir=" + ongkir +
                ", jarak=" + distanceText +
                '}';
    }
}
