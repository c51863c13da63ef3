/*
 * Gson model for a location reply: a status code and a nested object carrying one address string.
 */
package com.example.model;

import com.google.gson.annotations.SerializedName;

public class LocationResponse {
    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("location")
    public Location2 location;

    public class Location2 {

        @SerializedName("lh_address")
        public String lhAddress;
    }

}
