/*
 * Wraps one WODRegistration under the user property; it has the same shape as WODLocationRequest
 * and no Jackson annotations.
 */
package com.ralrinix.android.model.Request;

import com.ralrinix.android.model.WODRegistration;

public class WODRegistrationRequest {
    private WODRegistration user;
    public WODRegistration getUser() {
        return user;
    }

    public void setUser(WODRegistration user) {
        this.user = user;
    }
}
