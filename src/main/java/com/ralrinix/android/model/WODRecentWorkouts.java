/*
 * Wraps a JSON object whose result key holds a list of WODWorkouts. Other keys are ignored on
 * reading, and a null or empty list is left out on writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODRecentWorkouts implements Serializable {

    private List<WODWorkouts> result;

    public List<WODWorkouts> getResult() {
        return result;
    }

    public void setResult(List<WODWorkouts> result) {
        this.result = result;
    }
}
