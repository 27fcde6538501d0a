/*
 * Binds one exercise-list entry of a workout reply to Java fields and back. Jackson maps each JSON
 * key to the getter and setter named after it, so getPreview_image_url and setPreview_image_url
 * carry "preview_image_url", and renaming an accessor renames the key. Keys the class lacks are
 * skipped on reading, and nulls, empty strings and empty lists are left out on writing.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a workout's exercise list in WODWorkouts. type is "exercise" or "widget" (a titled
 * separator). The detail screen also adds empty instances as placeholder rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODExercises implements Serializable {

    /**
     * Stays null on the placeholder rows, since they set no field at all.
     */
    private String type;
    private String name;
    private String notes;
    /**
     * Null when the reply has no such key, as on placeholder rows. The list and its elements must
     * be Serializable for a whole row to be Java-serialized.
     */
    private List<WODWorkoutAttributes> workout_attributes;
    private List<String> equipment_name;
    private String preview_image_url;
    private String image_url;
    private String movement_pdf;
    private String video_url;
    /**
     * Position among the "exercise" rows, counted from 1. Set by the detail screen, not sent by
     * the server.
     */
    private int index;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<WODWorkoutAttributes> getWorkout_attributes() {
        return workout_attributes;
    }

    public void setWorkout_attributes(List<WODWorkoutAttributes> workout_attributes) {
        this.workout_attributes = workout_attributes;
    }

    public List<String> getEquipment_name() {
        return equipment_name;
    }

    public void setEquipment_name(List<String> equipment_name) {
        this.equipment_name = equipment_name;
    }

    public String getPreview_image_url() {
        return preview_image_url;
    }

    public void setPreview_image_url(String preview_image_url) {
        this.preview_image_url = preview_image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getMovement_pdf() {
        return movement_pdf;
    }

    public void setMovement_pdf(String movement_pdf) {
        this.movement_pdf = movement_pdf;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * There is only a setter, so nothing in this class reads the position back. A JSON "index" key
     * would also be bound through this setter.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
