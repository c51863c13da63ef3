/*
 * Holds a phone code, SIM name, state, country name and country code for one country entry; equals
 * matches entries by phone-code prefix and country code.
 */
package com.example.model;

public class CountryData {
    public String PhoneCode;
    public String SimName;
    public String StateName;
    public String CountryName;
    public String CountryCode;

    @Override
    public String toString() {
        return "CountryData{" +
                "PhoneCode='" + PhoneCode + '\'' +
                ", SimName='" + SimName + '\'' +
                ", StateName='" + StateName + '\'' +
                ", CountryName='" + CountryName + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                '}';
    }



    public String getCountryCode() {
        return CountryCode;
    }

    public String getPhoneCode() {
        return PhoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.PhoneCode = phoneCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if(obj != null && obj instanceof CountryData){
            // Example: this code "+91" matches another "+9", but "+9" does not match "+91", so the
            // result depends on which side calls. A null PhoneCode on this object throws.
            isEqual = getPhoneCode().startsWith(((CountryData)obj).getPhoneCode());
            if(isEqual){
               isEqual = getCountryCode().equals(((CountryData) obj).getCountryCode());
            }
        }
        return isEqual;
    }
}
