/*
 * Gson model with two flags, available and required, read from JSON keys of the same names; each
 * is false when missing.
 */
package com.cyrero.app.Model;

import com.google.gson.annotations.SerializedName;

public class Versi {
    @SerializedName("available")
    public boolean available;
    @SerializedName("required")
    public boolean required;

    public boolean isAvailable() {
        return available;
    }

    public boolean isRequired() {
        return required;
    }
}
