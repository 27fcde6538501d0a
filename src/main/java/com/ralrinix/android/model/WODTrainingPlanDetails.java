/*
 * Holds one plan as read from JSON, with its workouts as a nested list of Workout entries bound
 * the same way. Every scalar is kept as text, so nothing here parses numbers or prices. Workout is
 * a static nested class, so Jackson can build it without an enclosing plan. It is also
 * Serializable, so the list travels inside the same extra as the plan.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

/**
 * One training plan from WODTrainingPlan, available or purchased. id is the store product id used
 * to buy it. price and members_count are display text. A plan shows its group names when groups
 * is non-empty, else its location. Passed between screens as a Serializable extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODTrainingPlanDetails implements Serializable {

    /**
     * A String, like the sku parameter that IabHelper.launchPurchaseFlow takes.
     */
    private String id;
    private String name;
    private String description;
    private String price;
    private String members_count;
    private String image_url;
    private String video_url;
    /**
     * Because of NON_EMPTY, an empty groups string is omitted on writing. After a round trip
     * through JSON it therefore comes back null, not "".
     */
    private String groups;
    private String location;
    /**
     * Null when the reply has no workouts key. Jackson builds each entry through Workout's
     * no-argument constructor and its setters.
     */
    private List<Workout> workouts;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMembers_count() {
        return members_count;
    }

    public void setMembers_count(String members_count) {
        this.members_count = members_count;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<Workout> getWorkouts() {
        return workouts;
    }

    public void setWorkouts(List<Workout> workouts) {
        this.workouts = workouts;
    }

    /**
     * A workout of the plan as TrainingPlanWorkoutAdapter lists it: a name, a description and an
     * image URL.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
    public static class Workout implements Serializable {

        /**
         * Each field is null whenever the JSON entry lacks its key.
         */
        private String name;
        private String description;
        private String image_url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
