/*
 * Maps a JSON reply of a WODHeader plus a WODLeaderboard payload under data. Unknown properties
 * are skipped on read, and null members are left out on write.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODHeader;
import com.ralrinix.android.model.WODLeaderboard;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODLeaderBoardResponse implements Serializable {
    private WODHeader header;
    /**
     * Stays null if the JSON carries no data property; getData then returns null.
     */
    private WODLeaderboard data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODLeaderboard getData() {
        return data;
    }

    public void setData(WODLeaderboard data) {
        this.data = data;
    }
}
