/*
 * Gson fills the fields from the JSON keys "id", "deskripsi", "kategori" and "link"; the class
 * exposes them only through getters.
 */
package com.cyrero.app.DataSementara;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one news item of GET v1/news/; the category names the screen a tap opens.
 */
public class ServiceGet {

    @SerializedName("id")
    public Long id;

    @SerializedName("deskripsi")
    public String description;

    @SerializedName("kategori")
    public Category category;

    @SerializedName("link")
    public String link;

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Category getCategory() {
        return category;
    }

    public String getLink() {
        return link;
    }

    /**
     * Gson matches the "kategori" string to a constant by name, for example "JASA"; a string that
     * matches no constant leaves the field null.
     */
    public enum Category {
        BELANJA_HARIAN,
        NOMOR_PENTING,
        JASA,
        ONLINE_LINK
    }
}
