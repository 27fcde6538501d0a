/*
 * Holds just a WODHeader; every other JSON property is skipped on read, and a null header is
 * omitted when written.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODHeader;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODPostResponse implements Serializable {
    private WODHeader header;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }
}
