/*
 * Wraps one WODRegistration under the user property, with no Jackson annotations and no
 * Serializable marker.
 */
package com.ralrinix.android.model.Request;

import com.ralrinix.android.model.WODRegistration;

public class WODLocationRequest {
    private WODRegistration user;
    public WODRegistration getUser() {
        return user;
    }

    public void setUser(WODRegistration user) {
        this.user = user;
    }
}
