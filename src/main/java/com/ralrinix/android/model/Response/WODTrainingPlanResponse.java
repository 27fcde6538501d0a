/*
 * Maps a JSON reply of a WODHeader and a WODTrainingPlan payload under data. Unknown properties
 * are skipped on read, and null members are omitted on write.
 */
package com.ralrinix.android.model.Response;

import com.ralrinix.android.model.WODHeader;
import com.ralrinix.android.model.WODTrainingPlan;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODTrainingPlanResponse implements Serializable {
    private WODHeader header;
    /**
     * Stays null when the JSON has no data property, so getData can return null.
     */
    private WODTrainingPlan data;

    public WODHeader getHeader() {
        return header;
    }

    public void setHeader(WODHeader header) {
        this.header = header;
    }

    public WODTrainingPlan getData() {
        return data;
    }

    public void setData(WODTrainingPlan data) {
        this.data = data;
    }
}
