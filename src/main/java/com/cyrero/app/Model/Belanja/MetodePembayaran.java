/*
 * Gson model of a payment method: an id, a description read from the JSON key "keterangan", a
 * "file" string and a name, each returned by a getter.
 */
package com.cyrero.app.Model.Belanja;

import com.google.gson.annotations.SerializedName;

public class MetodePembayaran {
    @SerializedName("id")
    public Long id;
    @SerializedName("keterangan")
    public String description;
    @SerializedName("file")
    public String file;
    @SerializedName("name")
    public String name;

    public String getFile() {
        return file;
    }

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
