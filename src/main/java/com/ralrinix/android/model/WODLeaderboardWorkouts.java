/*
 * Describes one workout on a leaderboard: its ids, names and group, the full WODWorkouts record,
 * the list of scored users, and the top male and female entries. It sits in the workouts list of
 * WODLeaderboard, and each user entry is a WODLeaderboardUserDetails. Unknown keys are ignored
 * when reading, and null or empty values are left out when writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODLeaderboardWorkouts implements Serializable {

    private String workout_name;
    private String location_name;
    /**
     * The ids are boxed, so they stay null when their key is absent. The primitive is_challenge
     * defaults to false instead.
     */
    private Integer workout_id;
    private Integer location_id;
    private String group_name;
    private Integer group_id;
    private boolean is_challenge;
    private WODWorkouts workout;
    /**
     * The two top-score entries are separate objects from this list, and nothing here ties them to
     * it. Either one stays null when its key is missing.
     */
    private List<WODLeaderboardUserDetails> users;
    private WODLeaderboardUserDetails male_top_score_user;
    private WODLeaderboardUserDetails female_top_score_user;

    public String getWorkout_name() {
        return workout_name;
    }

    public void setWorkout_name(String workout_name) {
        this.workout_name = workout_name;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public Integer getWorkout_id() {
        return workout_id;
    }

    public void setWorkout_id(Integer workout_id) {
        this.workout_id = workout_id;
    }

    public Integer getLocation_id() {
        return location_id;
    }

    public void setLocation_id(Integer location_id) {
        this.location_id = location_id;
    }

    public List<WODLeaderboardUserDetails> getUsers() {
        return users;
    }

    public void setUsers(List<WODLeaderboardUserDetails> users) {
        this.users = users;
    }

    public WODLeaderboardUserDetails getMale_top_score_user() {
        return male_top_score_user;
    }

    public void setMale_top_score_user(WODLeaderboardUserDetails male_top_score_user) {
        this.male_top_score_user = male_top_score_user;
    }

    public WODLeaderboardUserDetails getFemale_top_score_user() {
        return female_top_score_user;
    }

    public void setFemale_top_score_user(WODLeaderboardUserDetails female_top_score_user) {
        this.female_top_score_user = female_top_score_user;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public Integer getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Integer group_id) {
        this.group_id = group_id;
    }

    /**
     * Jackson would derive the name _challenge from this method by stripping its "is" prefix. The
     * annotation pins the name to is_challenge, the same name derived from setIs_challenge, so
     * reading and writing use one key.
     */
    @JsonProperty("is_challenge")
    public boolean is_challenge() {
        return is_challenge;
    }

    public void setIs_challenge(boolean is_challenge) {
        this.is_challenge = is_challenge;
    }

    public WODWorkouts getWorkout() {
        return workout;
    }

    public void setWorkout(WODWorkouts workout) {
        this.workout = workout;
    }
}
