/*
 * Gson model for a plain reply carrying only a status code and a message.
 */
package com.example.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("msg")
    public String message;

    public StatusResponse(){

    }
}
