/*
 * Gson model for a last-locations reply: a status code, a message and a list of LastLocation
 * entries whose keys mirror the ContactData field names.
 */
package com.example.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastLocationsResponse {
    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("msg")
    public String message;

    @SerializedName("last_locations")
    public ArrayList<LastLocation> locations;

    public class LastLocation {
        @SerializedName("Name")
        public String Name;

        @SerializedName("location")
        public String location;

        @SerializedName("Time")
        public String time;

        @SerializedName("Simname")
        public String simName;

        @SerializedName("Phonenumber")
        public String phoneNumber;

        @SerializedName("state")
        public String state;

        @SerializedName("ContactID")
        public String contactId;

        @SerializedName("CountryCode")
        public String countryCode;

        @SerializedName("PhotoId")
        public String photoId;

        @SerializedName("Country")
        public String country;

        @SerializedName("Email")
        public String email;

        /**
         * Coordinates arrive as strings here, unlike the doubles in ContactData, so they need
         * parsing before numeric use.
         */
        @SerializedName("lat")
        public String lat;

        /**
         * The JSON key is long, which cannot be a Java field name, so it maps to longitude.
         */
        @SerializedName("long")
        public String longitude;

        @SerializedName("originalNumber")
        public String originalNumber;
    }
}
