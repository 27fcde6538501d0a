/*
 * Holds the user-related JSON payload: the nested WODUserDetails record, a token string, and two
 * image URL strings. Unknown keys are ignored when reading. Null or empty fields are dropped when
 * writing, so an instance without a token serializes with no token key at all.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODUser implements Serializable {

    private WODUserDetails user;
    /**
     * Because the class is Serializable, this token is included in any Java-serialized copy of the
     * object.
     */
    private String token;
    private String workout_share_image_url;
    private String qr_image;

    public WODUserDetails getUser() {
        return user;
    }

    public void setUser(WODUserDetails user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getWorkout_share_image_url() {
        return workout_share_image_url;
    }

    public void setWorkout_share_image_url(String workout_share_image_url) {
        this.workout_share_image_url = workout_share_image_url;
    }

    public String getQr_image() {
        return qr_image;
    }

    public void setQr_image(String qr_image) {
        this.qr_image = qr_image;
    }
}
