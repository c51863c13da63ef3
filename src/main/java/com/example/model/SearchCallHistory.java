/*
 * Serializable record of one searched number: name, phone, contact id, country code, a
 * java.util.Date, a stored response string and a search count. equals treats two records as the
 * same search when the phones match and the country codes agree or either code is empty.
 */
package com.example.model;

import java.io.Serializable;
import java.util.Date;

public class SearchCallHistory implements Serializable{
    public String Name;
    public String Phonenumber;
    public String ContactID;
    public String CountryCode;
    /**
     * This is a Date, unlike the calldate string in CallLogData, so toString prints it in Date's
     * default format.
     */
    public Date callDate;
    public String ApiResponce;
    /**
     * Held as a string and written only through setNumberOfTimesSearched, so any arithmetic on it
     * needs parsing first.
     */
    public String NumberOfTimesSearched;


    @Override
    public String toString() {
        return "SearchCallHistory{" +
                "Name='" + Name + '\'' +
                ", Phonenumber='" + Phonenumber + '\'' +
                ", CallDate=" + callDate +
                ", ContactID='" + ContactID + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", ApiResponce='" + ApiResponce + '\'' +
                ", NumberOfTimesSearched='" + NumberOfTimesSearched + '\'' +
                '}';
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }

    public String getPhoneNumber() {
        return Phonenumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.Phonenumber = phoneNumber;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getApiResponse() {
        return this.ApiResponce;
    }

    public void setApiResponse(String response) {
        this.ApiResponce = response;
    }

    public void setNumberOfTimesSearched(String num){ this.NumberOfTimesSearched = num; }

    public Date getCallDate() {
        return this.callDate;
    }

    public void setCallDate(Date date) {
        this.callDate = date;
    }


    /**
     * An empty country code on either side compares phone numbers only; otherwise both must match.
     * A null code or phone on this object throws. hashCode is not overridden.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof SearchCallHistory) {
            // Example: codes "" and "1" with phone "555" on both are equal, while codes "1" and
            // "44" with that phone are not. A null code on the other side is not treated as empty.
            if (getCountryCode().equals("") || "".equals(((SearchCallHistory) obj).getCountryCode()))
                return getPhoneNumber().equals(((SearchCallHistory) obj).getPhoneNumber());
            else {
                if (getPhoneNumber().equals(((SearchCallHistory) obj).getPhoneNumber()))
                    return getCountryCode().equals(((SearchCallHistory) obj).getCountryCode());
            }
        }
        return false;
    }
}
