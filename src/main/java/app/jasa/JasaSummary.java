/*
 * Gson model of a jasa summary, where SerializedName maps the JSON keys id, nama, jmlViews, jmlImg
 * and harga onto the fields. The Long fields stay null when their key is absent, while imageCount
 * falls back to 0. toString returns the name, so a list that renders items by toString shows it.
 */
package app.jasa;

import com.google.gson.annotations.SerializedName;

public class JasaSummary {
    @SerializedName("id")
    public Long id;
    @SerializedName("nama")
    public String name;
    @SerializedName("jmlViews")
    public Long viewCount;
    @SerializedName("jmlImg")
    public int imageCount;
    @SerializedName("harga")
    public Long price;

    public Long getPrice(){
        return price;
    }

    public Long getId() {
        return id;
    }

    public int getImageCount() {
        return imageCount;
    }

    public Long getViewCount() {
        return viewCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString(){
        return this.name;
    }
}
