/*
 * Gson model of an area, with the id and the name read from the JSON keys "id" and "nama";
 * toString returns just the name.
 */
package com.cyrero.app.Model;

import com.google.gson.annotations.SerializedName;

public class Area {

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

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
