/*
 * Gson model for an app-list reply: a status code and a list of AppInfo entries, each with a
 * package name, display name and icon string, mapped by their SerializedName keys.
 */
package com.example.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppListResponse {
    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("app_data")
    public List<AppInfo> apps;

    public class AppInfo {
        @SerializedName("app_package_name")
        public String appPackageName;

        @SerializedName("app_name")
        public String appName;

        @SerializedName("app_icon")
        public String appIcon;

        public AppInfo() {
        }
    }

}
