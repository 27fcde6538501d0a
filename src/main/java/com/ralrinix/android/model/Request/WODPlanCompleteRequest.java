/*
 * Holds a string id and an integer workout_id for JSON mapping; Jackson leaves out a null
 * workout_id and a null or empty id when writing, and skips unknown properties when reading.
 */
package com.ralrinix.android.model.Request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODPlanCompleteRequest implements Serializable {
    private String id;
    private Integer workout_id;

    public Integer getWorkout_id() {
        return workout_id;
    }

    public void setWorkout_id(Integer workout_id) {
        this.workout_id = workout_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
