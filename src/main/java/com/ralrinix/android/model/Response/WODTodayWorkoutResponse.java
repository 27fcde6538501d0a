/*
 * Maps a JSON reply of a WODHeader plus a WODCategories payload under data. Unknown properties are
 * skipped on read, and null members are omitted when written.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODCategories;
import com.ralrinix.android.model.WODHeader;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODTodayWorkoutResponse implements Serializable {
    private WODHeader header;
    /**
     * Stays null when the JSON has no data property, so getData can return null.
     */
    private WODCategories data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODCategories getData() {
        return data;
    }

    public void setData(WODCategories data) {
        this.data = data;
    }
}
