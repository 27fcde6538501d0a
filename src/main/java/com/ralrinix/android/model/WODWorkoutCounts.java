/*
 * Wraps a JSON object whose results key holds a list of WODTodaysWorkoutCounts entries. Unknown
 * keys are skipped on reading, and a null or empty list is left out on writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODWorkoutCounts implements Serializable {

    private List<WODTodaysWorkoutCounts> results;

    public List<WODTodaysWorkoutCounts> getResults() {
        return results;
    }

    public void setResults(List<WODTodaysWorkoutCounts> results) {
        this.results = results;
    }
}
