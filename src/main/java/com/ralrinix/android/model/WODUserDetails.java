package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user's profile inside WODUser. It is also filled from a Facebook profile and passed
 * between screens as a Serializable extra. location is the list of the user's locations, cached
 * as JSON under "LOCATIONS". It is sent back as is by the profile update, so empty strings
 * (a cleared phone number) are written and only nulls are left out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class WODUserDetails implements Serializable {

    /**
     * user_id is text, stored as is under the "USERID" preference.
     */
    private String user_id;
    private String first_name;
    private String last_name;
    private String email;
    /**
     * "M", "F" or " " from the server; "male", "female" or "" when filled from Facebook.
     */
    private String gender;
    private String phone_number;
    private String image_url;
    private String social_user_id;
    private List<WODLocation> location;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getSocial_user_id() {
        return social_user_id;
    }

    public void setSocial_user_id(String social_user_id) {
        this.social_user_id = social_user_id;
    }

    public List<WODLocation> getLocation() {
        return location;
    }

    public void setLocation(List<WODLocation> location) {
        this.location = location;
    }
}
