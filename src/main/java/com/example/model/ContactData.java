/*
 * Mutable, Serializable contact record carrying name, numbers, SIM, location, photo id,
 * coordinates and a timestamp in milliseconds. ContactAdapter2 reads its name, SIM name, location,
 * state, country, time and photo id to draw a row, and uses the object itself as the colour key
 * for the letter image. equals and hashCode make the phone number the identity, qualified by
 * country code when both sides have one. As a result, lists and sets treat two records for the
 * same number as one contact.
 */
package com.example.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable so it can be passed in Intents or Bundles; Uri is not Serializable, so ProfilePic is
 * transient and left out.
 */
public class ContactData implements Serializable {

    public String Name;
    public String location;
    public String time;
    public String Simname;
    public String Phonenumber;
    public String state;
    public String ContactID;
    public String CountryCode;
    public String PhotoId;
    public String Country;
    /**
     * Because the field is transient, it reads as null on any deserialized copy.
     */
    public transient Uri ProfilePic;
    /**
     * Serialized with the other fields; it sits beside time, the text that ContactAdapter2 shows.
     */
    public long TimeMilisecond;
    public String Email;
    public double lat;
    public double longi;
    /**
     * Kept apart from Phonenumber, which equals and hashCode use; this field takes no part in
     * identity.
     */
    public String originalNumber;
    public int type;
    public ContactData() {
    }

    /**
     * Prints ProfilePic as well, which shows as null on a deserialized copy.
     */
    @Override
    public String toString() {
        return "ContactData{" +
                "Name='" + Name + '\'' +
                ", location='" + location + '\'' +
                ", Time='" + time + '\'' +
                ", Simname='" + Simname + '\'' +
                ", Phonenumber='" + Phonenumber + '\'' +
                ", state='" + state + '\'' +
                ", ContactID='" + ContactID + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", PhotoId='" + PhotoId + '\'' +
                ", Country='" + Country + '\'' +
                ", TimeMilisecond=" + TimeMilisecond +
                ", ProfilePic=" + ProfilePic +
                ", Email='" + Email + '\'' +
                ", lat=" + lat +
                ", longi=" + longi +
                ", originalNumber='" + originalNumber + '\'' +
                ", type=" + type +
                '}';
    }

    public String getOriginalNumber() {
        return originalNumber;
    }

    public void setOriginalNumber(String originalNumber) {
        this.originalNumber = originalNumber;
    }

    public double getLat() {
        return lat;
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

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    public String getPhotoId() {
        return PhotoId;
    }

    public void setPhotoId(String photoId) {
        this.PhotoId = photoId;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }

    public String getContactId() {
        return ContactID;
    }

    public void setContactId(String contactId) {
        this.ContactID = contactId;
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
     * An empty country code on either side compares phone numbers only; otherwise both phone and
     * code must match. A null code or phone on this object throws. hashCode follows the phone.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ContactData) {
            // Example: codes "" and "91" with phone "555" on both are equal, while codes "91" and
            // "44" with the same phone are not. A null code on the other object does not count as
            // empty, so it falls to the else branch and fails the code match.
            if (getCountryCode().equals("") || "".equals(((ContactData) obj).getCountryCode()))
                return getPhoneNumber().equals(((ContactData) obj).getPhoneNumber());
            else {
                if (getPhoneNumber().equals(((ContactData) obj).getPhoneNumber()))
                    return getCountryCode().equals(((ContactData) obj).getCountryCode());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing the phone alone stays consistent with equals, since every equal pair has the
        // same phone; a null phone gives 0.
        return Phonenumber == null ? 0 : Phonenumber.hashCode();
    }
}
