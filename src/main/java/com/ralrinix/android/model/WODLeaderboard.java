/*
 * Wraps the leaderboard response, whose workouts key holds one WODLeaderboardWorkouts entry per
 * workout. Unknown keys are skipped on reading, and a null or empty list is left out on writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODLeaderboard implements Serializable {

    private List<WODLeaderboardWorkouts> workouts;

    public List<WODLeaderboardWorkouts> getWorkouts() {
        return workouts;
    }

    public void setWorkouts(List<WODLeaderboardWorkouts> workouts) {
        this.workouts = workouts;
    }
}
