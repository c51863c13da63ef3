/*
 * Mutable record for one call-log entry, holding caller details, location, SIM, duration, call
 * type, coordinates and a stored response string. Every field is public, and all but ProfilePic
 * also have a getter or setter that reads or writes the same field. CallHistoryAdapter2 reads the
 * phone number, time, duration and call type to draw a row. Identity for equals and hashCode rests
 * only on Id.
 */
package com.example.model;

import android.net.Uri;

public class CallLogData {

    public String Name;
    public String location;
    public String time;
    public String Simname;
    public String Phonenumber;
    public String state;
    public String Duration;
    /**
     * CallHistoryAdapter2 compares this exactly with "Outgoing" and "Incoming"; any other value,
     * null included, draws the missed-call icon.
     */
    public String CallType;
    public String ContactID;
    public String CountryCode;
    public String PhotoId;
    public String Country;
    public Uri ProfilePic;
    public String Id;
    public String searchBy;

    public String Email;
    /**
     * lat and longi stay 0.0 until set, since they are primitives.
     */
    public double lat;
    public double longi;
    /**
     * Written only through setType; there is no getter, so readers use the field directly.
     */
    public int type;
    public String calldate;
    public String ApiResponce;

    @Override
    public String toString() {
        // Prints every field, including ProfilePic through the Uri's own toString. Some labels
        // differ from the field names, e.g. Location for location.
        return "CallLogData{" +
                "Name='" + Name + '\'' +
                ", Location='" + location + '\'' +
                ", Time='" + time + '\'' +
                ", Simname='" + Simname + '\'' +
                ", Phonenumber='" + Phonenumber + '\'' +
                ", state='" + state + '\'' +
                ", Duration='" + Duration + '\'' +
                ", CallType='" + CallType + '\'' +
                ", ContactID='" + ContactID + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", PhotoId='" + PhotoId + '\'' +
                ", Country='" + Country + '\'' +
                ", ProfilePic=" + ProfilePic +
                ", Email='" + Email + '\'' +
                ", lat=" + lat +
                ", longi=" + longi +
                ", type=" + type +
                ", calldate='" + calldate + '\'' +
                ", ApiResponce='" + ApiResponce + '\'' +
                ", searchBy='" + searchBy + '\'' +
                ", Id='" + Id + '\'' +
                '}';
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCallDate() {
        return calldate;
    }

    /**
     * The getter and setter are named CallDate while the field is calldate; both refer to the same
     * string.
     */
    public void setCallDate(String date) {
        this.calldate = date;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContactId() {
        return ContactID;
    }

    public void setContactId(String contactId) {
        this.ContactID = contactId;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }

    public String getPhotoId() {
        return PhotoId;
    }

    public void setPhotoId(String photoId) {
        this.PhotoId = photoId;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    public double getLat() {
        return lat;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    public String getCallType() {
        return CallType;
    }

    public void setCallType(String callType) {
        this.CallType = callType;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSimName() {
        return Simname;
    }

    public void setSimName(String simName) {
        this.Simname = simName;
    }

    /**
     * The accessor is spelled Response while the field keeps ApiResponce.
     */
    public String getApiResponse() {
        return this.ApiResponce;
    }

    public void setApiResponse(String response) {
        this.ApiResponce = response;
    }

    public String getSearchBy() {
        return searchBy;
    }

    public void setSearchBy(String sby) {
        this.searchBy = sby;
    }


    /**
     * Equality uses only Id; a null Id on this object throws NullPointerException. hashCode follows
     * the Id.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof CallLogData){
            // Example: two entries with Id "7" are equal even if every other field differs, so
            // lists and sets treat them as the same element.
            return getId().equals(((CallLogData) obj).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null Id and the Id's hash otherwise, so objects that are equal by Id
        // always share a hash code.
        return Id == null ? 0 : Id.hashCode();
    }
}
