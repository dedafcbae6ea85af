/*
 * Gson model for a category that maps the JSON keys id and nama to its id and name.
 */
package app.jasa.list;

import com.google.gson.annotations.SerializedName;

public class ServiceCategory {

    @SerializedName("id")
    public Long categoryId;

    @SerializedName("nama")
    public String categoryName;

    public Long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
