/*
 * Holds only the banner id, read from "id"; MainSliderAdapter appends it to the image path.
 */
package com.cyrero.app.DataSementara;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one banner of GET v1/banner/; its image is served at v1/banner/image/{id}.
 */
public class BannerGet {

    @SerializedName("id")
    public Long id;

    public Long getId() {
        return id;
    }
}
