/*
 * Holds the workout_list key as WODWorkoutList entries. This differs from WODCalendarWorkout,
 * whose key of the same name holds WODWorkouts. Unknown keys are ignored, and empty values are
 * left out.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODPurchasedWorkout implements Serializable {

    private List<WODWorkoutList> workout_list;

    public List<WODWorkoutList> getWorkout_list() {
        return workout_list;
    }

    public void setWorkout_list(List<WODWorkoutList> workout_list) {
        this.workout_list = workout_list;
    }
}
