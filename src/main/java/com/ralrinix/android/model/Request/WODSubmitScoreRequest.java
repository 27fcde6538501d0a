/*
 * Collects the fields of one score submission as a JSON-mapped bean: integer ids, a free-text
 * score, date, time and comments, and three boolean flags. Callers fill it through the setters and
 * pass it to Jackson. When writing, Jackson leaves out every null Integer and every null or empty
 * String, so unset ids and blank text are not sent. When reading, unknown properties are skipped
 * instead of failing.
 */
package com.ralrinix.android.model.Request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

/**
 * NON_EMPTY is applied to each property separately: a score of "" is dropped just like a null
 * score, so the output cannot tell the two apart.
 */
@JsonSerialize(include= JsonSerialize.Inclusion.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WODSubmitScoreRequest implements Serializable {
    /**
     * The ids are Integer rather than int, so an id that was never set stays null and is omitted
     * instead of being written as 0.
     */
    private Integer workout_id;
    private String score;
    private Integer location_id;
    private Integer wod_id;
    private String workout_date;
    private String comments;
    private Integer social_share_id;
    /**
     * workout_date and workout_time are plain strings; nothing here checks or parses their format.
     */
    private String workout_time;
    private Integer group_id;
    /**
     * The three flags are primitive booleans, so they start as false and can never be null.
     */
    private boolean isis_challenge;
    private boolean isis_favorite;
    private boolean isis_edit;

    public Integer getWorkout_id() {
        return workout_id;
    }

    public void setWorkout_id(Integer workout_id) {
        this.workout_id = workout_id;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public Integer getLocation_id() {
        return location_id;
    }

    public void setLocation_id(Integer location_id) {
        this.location_id = location_id;
    }

    public Integer getWod_id() {
        return wod_id;
    }

    public void setWod_id(Integer wod_id) {
        this.wod_id = wod_id;
    }

    public String getWorkout_date() {
        return workout_date;
    }

    public void setWorkout_date(String workout_date) {
        this.workout_date = workout_date;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Integer getSocial_share_id() {
        return social_share_id;
    }

    public void setSocial_share_id(Integer social_share_id) {
        this.social_share_id = social_share_id;
    }

    public String getWorkout_time() {
        return workout_time;
    }

    public void setWorkout_time(String workout_time) {
        this.workout_time = workout_time;
    }

    public Integer getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Integer group_id) {
        this.group_id = group_id;
    }

    public boolean isis_challenge() {
        return isis_challenge;
    }

    public void setIsis_challenge(boolean is_challenge) {
        this.isis_challenge = is_challenge;
    }

    public boolean isis_favorite() {
        return isis_favorite;
    }

    public void setIsis_favorite(boolean is_favorite) {
        this.isis_favorite = is_favorite;
    }

    public boolean isis_edit() {
        return isis_edit;
    }

    public void setIsis_edit(boolean is_edit) {
        this.isis_edit = is_edit;
    }
}
