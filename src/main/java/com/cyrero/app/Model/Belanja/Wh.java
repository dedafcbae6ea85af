/*
 * Gson model of a location with a name, an address, coordinates and an open flag.
 */
package com.cyrero.app.Model.Belanja;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Wh {
    @SerializedName("id")
    public Long id;
    @SerializedName("nama")
    public String name;
    @SerializedName("alamat")
    public String address;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("open")
    public boolean open;

    public String getAddress() {
        return address;
    }

    public Long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public boolean isOpen() {
        return open;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
