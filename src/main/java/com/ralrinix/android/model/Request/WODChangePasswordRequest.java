/*
 * Jackson leaves out any null or empty field because of NON_EMPTY, so a request with only password
 * set sends just that key, and unknown keys are ignored when reading. The JSON key names come from
 * the getters, as "old_password" and "password".
 */
package com.ralrinix.android.model.Request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

/**
 * Body of the change-password request: the current password and the new one.
 */
@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODChangePasswordRequest implements Serializable {
    private String old_password;
    private String password;

    public String getOld_password() {
        return old_password;
    }

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
