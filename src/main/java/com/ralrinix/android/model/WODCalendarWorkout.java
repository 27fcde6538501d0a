/*
 * Holds the list of workouts read from the JSON key workout_list. Unknown keys are skipped when
 * reading, and a null or empty list is left out when writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODCalendarWorkout implements Serializable {

    private List<WODWorkouts> workout_list;

    public List<WODWorkouts> getWorkout_list() {
        return workout_list;
    }

    public void setWorkout_list(List<WODWorkouts> workout_list) {
        this.workout_list = workout_list;
    }
}
