/*
 * Gson model of a brand, mapping the JSON keys "id" and "nama" to an id and a name.
 */
package com.cyrero.app.Model.Belanja;

import com.google.gson.annotations.SerializedName;

public class Merek {
    @SerializedName("id")
    public Long id;
    @SerializedName("nama")
    public String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
