/*
 * Mutable profile record for sign-up, carrying ids, phone with country code, email, names,
 * picture, display name, device token, location, gender, password and two extra fields. The public
 * fields use snake_case names, with camelCase accessors over them. Display name and location have
 * only setters, so readers take those fields directly. equals matches profiles on phone alone.
 */
package com.example.model;

public class SignUpData {

    public String user_id;
    public String country_code;
    public String phone;
    public String user_token;
    public String email;
    public String first_name;
    public String last_name;
    public String profile_pic;
    public String displayname;
    public String device_token;
    public String location;
    public String gender;
    public String password;
    /**
     * Two free fields with their own getters and setters; toString leaves them out along with the
     * password and token.
     */
    public String extraFieldOne;
    public String extraFieldTwo;

    @Override
    public String toString() {
        // The password and user token are left out, so printing a profile does not reveal them.
        return "SignUpData{" +
                "user_id='" + user_id + '\'' +
                ", country_code='" + country_code + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", profile_pic='" + profile_pic + '\'' +
                ", device_token='" + device_token + '\'' +
                ", location='" + location + '\'' +
                ", displayname='" + displayname + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * This is the only writer for displayname; there is no getter, and toString prints it.
     */
    public void setDisplayName(String displayName) {
        this.displayname = displayName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String countryCode) {
        this.country_code = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserToken() {
        return user_token;
    }

    public void setUserToken(String userToken) {
        this.user_token = userToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String firstName) {
        this.first_name = firstName;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(String lastName) {
        this.last_name = lastName;
    }

    public String getProfilePic() {
        return profile_pic;
    }

    public void setProfilePic(String profilePic) {
        this.profile_pic = profilePic;
    }

    public String getDeviceToken() {
        return device_token;
    }

    public void setDeviceToken(String deviceToken) {
        this.device_token = deviceToken;
    }

    public String getExtraFieldOne() {
        return extraFieldOne;
    }

    public void setExtraFieldOne(String extraFieldOne) {
        this.extraFieldOne = extraFieldOne;
    }

    public String getExtraFieldTwo() {
        return extraFieldTwo;
    }

    public void setExtraFieldTwo(String extraFieldTwo) {
        this.extraFieldTwo = extraFieldTwo;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof SignUpData){
            // Example: two profiles with phone "5550100" are equal even with different ids or
            // emails. A null phone on this object throws NullPointerException, a null on the other
            // side returns false, and hashCode is not overridden.
            return getPhone().equals(((SignUpData) obj).getPhone());
        }
        return false;
    }
}
