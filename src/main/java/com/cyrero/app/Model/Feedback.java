/*
 * Generic Gson envelope for API replies: status tells whether the call succeeded, value carries
 * the payload of type T, and errorMessage carries the server's text when status is false.
 */
package com.cyrero.app.Model;

import com.google.gson.annotations.SerializedName;

public class Feedback<T> {

    @SerializedName("value")
    public T value;
    @SerializedName("status")
    public boolean status;
    @SerializedName("errorMessage")
    public String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getValue() {
        return value;
    }

    public boolean isStatus() {
        return status;
    }

    @Override
    public String toString(){
        return "Feedback{" +
                "status=" + status +
                ", value=" + value +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
