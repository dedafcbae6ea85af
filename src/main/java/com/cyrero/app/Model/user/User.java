/*
 * Holds one user's profile as a Gson-mapped object whose public fields callers may read directly
 * or through the getters and setters. Gson fills fields from JSON keys and can write them back the
 * same way, and toString renders every field for display or logging.
 */
package com.cyrero.app.Model.user;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("nama")
    public String nama;
    public String pass;
    public String pin;
    /**
     * Boxed Long, so it stays null when the JSON has no "id"; the primitive coordinates below
     * default to 0.0 instead.
     */
    @SerializedName("id")
    public Long id;
    @SerializedName("telp")
    public String telp;
    @SerializedName("alamat")
    public String alamat;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("latitude")
    public double latitude;
    public boolean jasa;


    public String getAlamat() {
        return alamat;
    }

    public Long getId() {
        return id;
    }

    public String getNama() {
        return nama;
    }

    public String getPass() {
        return pass;
    }

    public String getPin() {
        return pin;
    }

    public String getTelp() {
        return telp;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setTelp(String telp) {
        this.telp = telp;
    }

    @Override
    public String toString() {
        // Prints longitude and latitude under the shorter labels lng and lat, unlike their JSON
        // keys.
        return "User{" +
                "nama='" + nama + '\'' +
                ", pass='" + pass + '\'' +
                ", pin='" + pin + '\'' +
                ", id=" + id +
                ", telp='" + telp + '\'' +
                ", alamat='" + alamat + '\'' +
                ", lng=" + longitude +
                ", lat=" + latitude +
                ", jasa=" + jasa +
                '}';

    }
}
