/*
 * Gson model that fills an id and a display name from the JSON keys "id" and "nama". Only the name
 * can be changed after parsing.
 */
package app.jasa;

import com.google.gson.annotations.SerializedName;

public class Katjasa {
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

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name, so widgets that show items through toString display it.
     */
    public String toString(){
        // Yields null when the JSON had no "nama".
        return name;
    }
}
