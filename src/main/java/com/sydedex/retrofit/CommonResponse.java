/*
 * Gson reads both fields from every reply; a missing statusCode stays 0 and a missing message
 * stays null.
 */
package com.sydedex.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The status and message every reply carries.
 */
public class CommonResponse {

    @Expose
    @SerializedName("statusCode")
    private int statusCode;
    @Expose
    @SerializedName("message")
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
