package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

/**
 * One day (or span of days) of a purchased training plan, listed in WODPurchasedWorkout: a title,
 * a description, an optional group name, the start and end dates as display text, and the
 * workouts to do.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODWorkoutList implements Serializable {

    private String workout_name;
    /**
     * PurchasedPlanWorkoutAdapter calls isEmpty() on it without a null check, so the server
     * must send it, even as "".
     */
    private String description;
    private String group_name;
    private String starting_date;
    private String ending_date;
    private List<WODWorkouts> workouts;

    public String getWorkout_name() {
        return workout_name;
    }

    public void setWorkout_name(String workout_name) {
        this.workout_name = workout_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getStarting_date() {
        return starting_date;
    }

    public void setStarting_date(String starting_date) {
        this.starting_date = starting_date;
    }

    public String getEnding_date() {
        return ending_date;
    }

    public void setEnding_date(String ending_date) {
        this.ending_date = ending_date;
    }

    public List<WODWorkouts> getWorkouts() {
        return workouts;
    }

    public void setWorkouts(List<WODWorkouts> workouts) {
        this.workouts = workouts;
    }
}
