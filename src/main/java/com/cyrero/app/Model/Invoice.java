/*
 * Gson model of one invoice. price arrives as a string and is parsed to a long wherever it is
 * shown. rejected is a boxed Boolean, so it is null when the key is missing, while approved
 * defaults to false.
 */
package com.cyrero.app.Model;

import app.format.AppUtils;
import app.jasa.JasaSummary;
import com.google.gson.annotations.SerializedName;

public class Invoice {
    @SerializedName("nomor")
    public String number;
    @SerializedName("harga")
    public String price;
    @SerializedName("approve")
    public boolean approved;
    @SerializedName("paket")
    public JasaSummary packageInfo;
    @SerializedName("expired")
    public String expiredDate;
    @SerializedName("foto")
    public String photo;
    @SerializedName("ditolak")
    public Boolean rejected;

    public Boolean getRejected() {
        return rejected;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }

    public String getNumber() {
        return number;
    }

    public JasaSummary getPackage() {
        return packageInfo;
    }

    public boolean isApproved() {
        return approved;
    }

    @Override
    public String toString(){
        // Gives the number alone when price is null. Otherwise it appends the formatted currency,
        // and a non-numeric price makes Long.parseLong throw NumberFormatException.
        return price != null ? number + " - " + AppUtils.formatCurrency(Long.parseLong(price)) : number;
    }
}
