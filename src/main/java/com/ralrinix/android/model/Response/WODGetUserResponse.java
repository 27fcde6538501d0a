/*
 * Maps a JSON reply made of a WODHeader and a WODUser under data. Unknown properties are skipped
 * on read, and null members are omitted on write.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODHeader;
import com.ralrinix.android.model.WODUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODGetUserResponse implements Serializable {
    private WODHeader header;
    /**
     * Left null when the reply has no data property, so getData can return null.
     */
    private WODUser data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODUser getData() {
        return data;
    }

    public void setData(WODUser data) {
        this.data = data;
    }
}
