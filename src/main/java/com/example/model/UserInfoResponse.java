/*
 * Gson model for a user-info reply: a timezone string, a status code and a UserInfo block with the
 * same account keys as LoginResponse's user block, except gender.
 */
package com.example.model;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {
    @SerializedName("timezone")
    public String timezone;

    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("user_info")
    public UserInfo userInfo;

    /**
     * An inner, non-static class, so creating one in code needs an enclosing UserInfoResponse
     * instance.
     */
    public class UserInfo {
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

        @SerializedName("device_token")
        public String deviceToken;

        @SerializedName("password")
        public String password;
    }
}
