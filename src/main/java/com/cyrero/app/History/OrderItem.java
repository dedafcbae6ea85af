/*
 * Gson fills the lists from the JSON keys "item" and "jumlah". DetailsPage walks items and takes
 * each quantity by position through the getters.
 */
package com.cyrero.app.History;

import com.cyrero.app.Model.Belanja.Item;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of GET v1/order/{kat} (getOrderDetails): the order's items and, at the same index,
 * their quantities.
 */
public class OrderItem {
    @SerializedName("item")
    public List<Item> items;
    @SerializedName("jumlah")
    public List<Long> quantities;

    public List<Item> getItems() {
        return items;
    }

    public List<Long> getQuantities() {
        return quantities;
    }
}
