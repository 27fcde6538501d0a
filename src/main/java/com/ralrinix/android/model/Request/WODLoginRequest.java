package com.ralrinix.android.model.Request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

/**
 * Body of the email login POST to service/user/login. For a fingerprint login only email and
 * authenticate are set; otherwise email, password and whether to enable fingerprint login next
 * time. The booleans are always sent.
 */
@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODLoginRequest implements Serializable {
    private String email;
    private String password;
    private String device_id;
    private boolean authenticate;
    private boolean is_touch_id_enabled;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public boolean isAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(boolean authenticate) {
        this.authenticate = authenticate;
    }

    public boolean isIs_touch_id_enabled() {
        return is_touch_id_enabled;
    }

    public void setIs_touch_id_enabled(boolean is_touch_id_enabled) {
        this.is_touch_id_enabled = is_touch_id_enabled;
    }
}
