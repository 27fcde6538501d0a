/*
 * Describes one workout as exchanged in JSON: identity, location and group, scoring settings, the
 * exercise list, media links, user-specific values such as score, favorite flag and comments, and
 * scheduling fields. Several wrapper types hold lists of it, and WODLeaderboardWorkouts embeds
 * one. Jackson maps each key through the getter and setter names, so the snake_case method names
 * are the wire format. Unknown keys are ignored on reading, and null or empty values are left out
 * on writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODWorkouts implements Serializable {

    /**
     * The ids, sort_order and score are strings, not numbers. Sorting or comparing them as text
     * differs from numeric order; for example, "10" sorts before "9".
     */
    private String id;
    private String name;
    private String loc_id;
    private String sort_order;
    private String score;
    /**
     * status starts at 0, so an object read from JSON without a status key still has a value. A
     * key with an explicit null still overwrites it with null through setStatus.
     */
    private Integer status = 0;
    private List<WODExercises> exercises;
    private String workout_url;
    private String group_id;
    private String group_name;
    /**
     * Primitive booleans default to false when their key is absent, unlike the boxed fields, which
     * stay null.
     */
    private boolean is_challenge;
    private String workout_video_url;
    private Integer is_favorite;
    private String workout_time;
    private String comments;
    /**
     * workout_date is the only Date field. Under Jackson's default settings it is read from epoch
     * milliseconds or an ISO-8601 string and written back as epoch milliseconds. starting_date,
     * ending_date and the time fields stay raw strings and are never parsed here.
     */
    private Date workout_date;
    private boolean timer;
    private String workout_pdf;
    private String primary_loc_id;
    private String description;
    private String scoring_type;
    private String scoring_unit;
    private boolean is_todays_workout;
    private String starting_date;
    private String ending_date;
    private String start_workout_time;
    private String workout_image_url;
    private String location_name;

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getLoc_id() {
        return loc_id;
    }

    public void setLoc_id(String loc_id) {
        this.loc_id = loc_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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

    public Date getWorkout_date() {
        return workout_date;
    }

    public void setWorkout_date(Date workout_date) {
        this.workout_date = workout_date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<WODExercises> getExercises() {
        return exercises;
    }

    public void setExercises(List<WODExercises> exercises) {
        this.exercises = exercises;
    }

    public String getWorkout_url() {
        return workout_url;
    }

    public void setWorkout_url(String workout_url) {
        this.workout_url = workout_url;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Without the annotation, Jackson would derive the name _challenge from this method by
     * stripping "is". Pinning it to is_challenge makes it match setIs_challenge, so one key is
     * both read and written.
     */
    @JsonProperty("is_challenge")
    public boolean is_challenge() {
        return is_challenge;
    }

    public void setIs_challenge(boolean is_challenge) {
        this.is_challenge = is_challenge;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getWorkout_video_url() {
        return workout_video_url;
    }

    public void setWorkout_video_url(String workout_video_url) {
        this.workout_video_url = workout_video_url;
    }

    public Integer getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(Integer is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getWorkout_time() {
        return workout_time;
    }

    public void setWorkout_time(String workout_time) {
        this.workout_time = workout_time;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * This is a standard boolean getter, so the key is timer without any annotation.
     */
    public boolean isTimer() {
        return timer;
    }

    public void setTimer(boolean timer) {
        this.timer = timer;
    }

    public String getWorkout_pdf() {
        return workout_pdf;
    }

    public void setWorkout_pdf(String workout_pdf) {
        this.workout_pdf = workout_pdf;
    }

    public String getPrimary_loc_id() {
        return primary_loc_id;
    }

    public void setPrimary_loc_id(String primary_loc_id) {
        this.primary_loc_id = primary_loc_id;
    }

    /**
     * The same naming fix as is_challenge: the annotation keeps this getter on the
     * is_todays_workout key, which setIs_todays_workout reads.
     */
    @JsonProperty("is_todays_workout")
    public boolean is_todays_workout() {
        return is_todays_workout;
    }

    public void setIs_todays_workout(boolean is_todays_workout) {
        this.is_todays_workout = is_todays_workout;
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

    public String getStart_workout_time() {
        return start_workout_time;
    }

    public void setStart_workout_time(String start_workout_time) {
        this.start_workout_time = start_workout_time;
    }

    public String getWorkout_image_url() {
        return workout_image_url;
    }

    public void setWorkout_image_url(String workout_image_url) {
        this.workout_image_url = workout_image_url;
    }
}
