/*
 * Maps a JSON reply of a WODHeader and a WODPurchasedWorkout payload under data. Unknown
 * properties are skipped on read, and null members are dropped on write.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODHeader;
import com.ralrinix.android.model.WODPurchasedWorkout;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODPurchasedPlanResponse implements Serializable {
    private WODHeader header;
    /**
     * Remains null when the JSON has no data property, so getData can return null.
     */
    private WODPurchasedWorkout data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODPurchasedWorkout getData() {
        return data;
    }

    public void setData(WODPurchasedWorkout data) {
        this.data = data;
    }
}
