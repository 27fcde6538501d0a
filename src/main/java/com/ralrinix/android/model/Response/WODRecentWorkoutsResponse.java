/*
 * Maps a JSON reply of a WODHeader and a WODRecentWorkouts payload under data. Extra properties
 * are ignored on read, and null members are left out on write.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODHeader;
import com.ralrinix.android.model.WODRecentWorkouts;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODRecentWorkoutsResponse implements Serializable {
    private WODHeader header;
    /**
     * Remains null if the reply carries no data property; getData then returns null.
     */
    private WODRecentWorkouts data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODRecentWorkouts getData() {
        return data;
    }

    public void setData(WODRecentWorkouts data) {
        this.data = data;
    }
}
