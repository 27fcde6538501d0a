/*
 * Carries one user's leaderboard entry as read from JSON: identity, the score with its scoring
 * type and unit, and display data. JSON keys come from the getter and setter names, so user_id and
 * the other snake_case names must match the incoming keys exactly. Renaming a method silently
 * changes or drops its key. Unknown keys are ignored, and null or empty values are left out when
 * written.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODLeaderboardUserDetails implements Serializable {

    private String user_id;
    private String scoring_type;
    private String scoring_unit;
    private String user_username;
    /**
     * score, today_score and workout_time are kept as raw strings. Nothing here parses them, so
     * their format depends entirely on the sender and on scoring_type and scoring_unit.
     */
    private String score;
    private String user_image;
    private String comments;
    private String gender;
    /**
     * These two are boxed Integers, so a missing or null key leaves them null rather than 0.
     * Unboxing either into an int without a check throws NullPointerException.
     */
    private Integer social_share_id;
    private Integer is_favorite;
    private String workout_time;
    private String today_score;

    public String getScoring_type() {
        return scoring_type;
    }

    public void setScoring_type(String scoring_type) {
        this.scoring_type = scoring_type;
    }

    public String getScoring_unit() {
        return scoring_unit;
    }

    public void setScoring_unit(String scoring_unit) {
        this.scoring_unit = scoring_unit;
    }

    public String getUser_username() {
        return user_username;
    }

    public void setUser_username(String user_username) {
        this.user_username = user_username;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getWorkout_time() {
        return workout_time;
    }

    public void setWorkout_time(String workout_time) {
        this.workout_time = workout_time;
    }

    public Integer getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(Integer is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getToday_score() {
        return today_score;
    }

    public void setToday_score(String today_score) {
        this.today_score = today_score;
    }
}
