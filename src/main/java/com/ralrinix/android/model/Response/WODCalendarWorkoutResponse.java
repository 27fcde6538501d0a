/*
 * Pairs a WODHeader with a WODCalendarWorkout payload. It uses the header-plus-data shape shared
 * by the other two-field holders in this package, ignores unknown JSON properties, and omits null
 * members when written.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODCalendarWorkout;
import com.ralrinix.android.model.WODHeader;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODCalendarWorkoutResponse implements Serializable {
    private WODHeader header;
    /**
     * Stays null when the JSON has no data property, so getData can return null.
     */
    private WODCalendarWorkout data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODCalendarWorkout getData() {
        return data;
    }

    public void setData(WODCalendarWorkout data) {
        this.data = data;
    }
}
