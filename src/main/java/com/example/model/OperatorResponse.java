/*
 * Gson model for an operator lookup reply: status code, operator name and first name.
 */
package com.example.model;

import com.google.gson.annotations.SerializedName;

public class OperatorResponse {
    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("operator")
    public String operator;

    @SerializedName("first_name")
    public String firstName;
}
