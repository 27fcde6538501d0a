/*
 * Wraps a JSON object whose location key holds a list of WODLocation entries. Unknown keys are
 * skipped on reading, and a null or empty list is left out on writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODLocationDetails implements Serializable {

    private List<WODLocation> location;

    public List<WODLocation> getLocation() {
        return location;
    }

    public void setLocation(List<WODLocation> location) {
        this.location = location;
    }
}
