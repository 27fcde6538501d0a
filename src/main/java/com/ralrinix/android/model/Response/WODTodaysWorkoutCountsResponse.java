/*
 * Maps a JSON reply of a WODHeader and a WODWorkoutCounts payload under data. Extra properties are
 * ignored when reading, and null members are left out when writing.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODHeader;
import com.ralrinix.android.model.WODWorkoutCounts;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODTodaysWorkoutCountsResponse implements Serializable {

    private WODHeader header;
    /**
     * Remains null if the reply has no data property; getData then returns null.
     */
    private WODWorkoutCounts data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODWorkoutCounts getData() {
        return data;
    }

    public void setData(WODWorkoutCounts data) {
        this.data = data;
    }
}
