/*
 * Groups a list of WODWorkouts under an alias string. WODCategories holds up to ten of these, one
 * for each numbered key. Unknown keys are ignored on reading, and null or empty fields are left
 * out on writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODTodayWorkout implements Serializable {

    private List<WODWorkouts> workouts;
    private String alias;

    public List<WODWorkouts> getWorkouts() {
        return workouts;
    }

    public void setWorkouts(List<WODWorkouts> workouts) {
        this.workouts = workouts;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
