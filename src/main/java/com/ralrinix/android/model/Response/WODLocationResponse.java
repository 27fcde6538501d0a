/*
 * Maps a JSON reply of a WODHeader and a WODLocationDetails payload under data. Extra properties
 * are ignored when reading, and null members are omitted when writing.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODHeader;
import com.ralrinix.android.model.WODLocationDetails;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODLocationResponse implements Serializable {
    private WODHeader header;
    /**
     * Stays null when the reply has no data property, so getData can return null.
     */
    private WODLocationDetails data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODLocationDetails getData() {
        return data;
    }

    public void setData(WODLocationDetails data) {
        this.data = data;
    }
}
