/*
 * Gson model for a login reply: a status code, a message and a LoginUserInfo block with the
 * account fields, including the user token, password and device token, each bound by its
 * SerializedName key.
 */
package com.example.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("msg")
    public String message;

    @SerializedName("info")
    public LoginUserInfo info;

    /**
     * Static, unlike the nested types in the other responses, so it can be created without a
     * LoginResponse instance.
     */
    public static class LoginUserInfo {
        @SerializedName("user_id")
        public String userId;

        @SerializedName("country_code")
        public String countryCode;

        @SerializedName("phone")
        public String phone;

        @SerializedName("user_token")
        public String userToken;

        @SerializedName("email")
        public String email;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("last_name")
        public String lastName;

        @SerializedName("profile_pic")
        public String profilePic;

        @SerializedName("display_name")
        public String displayName;

        @SerializedName("gender")
        public String gender;

        @SerializedName("password")
        public String password;

        @SerializedName("device_token")
        public String deviceToken;
    }
}
