/*
 * Maps a JSON object whose keys are the strings "1" through "10" onto ten fixed slots, each
 * holding a WODTodayWorkout. Keys outside that range are ignored on reading. Any key missing from
 * the input leaves its slot null, so callers must null-check every getter. Writing leaves out null
 * or empty slots.
 */
package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODCategories implements Serializable {

    /**
     * The field annotation renames the whole property, because get_1 and set_1 have the implicit
     * name _1, which matches this field. So all three read and write the JSON key "1". For input
     * {"1":{...},"3":{...}}, _1 and _3 are filled and the other eight stay null.
     */
    @JsonProperty("1")
    private WODTodayWorkout _1;
    @JsonProperty("2")
    private WODTodayWorkout _2;
    @JsonProperty("3")
    private WODTodayWorkout _3;
    @JsonProperty("4")
    private WODTodayWorkout _4;
    @JsonProperty("5")
    private WODTodayWorkout _5;
    @JsonProperty("6")
    private WODTodayWorkout _6;
    @JsonProperty("7")
    private WODTodayWorkout _7;
    @JsonProperty("8")
    private WODTodayWorkout _8;
    @JsonProperty("9")
    private WODTodayWorkout _9;
    /**
     * Slot for key "10". A key such as "11" has no field here, so it is dropped.
     */
    @JsonProperty("10")
    private WODTodayWorkout _10;

    public WODTodayWorkout get_1() {
        return _1;
    }

    public void set_1(WODTodayWorkout _1) {
        this._1 = _1;
    }

    public WODTodayWorkout get_2() {
        return _2;
    }

    public void set_2(WODTodayWorkout _2) {
        this._2 = _2;
    }

    public WODTodayWorkout get_3() {
        return _3;
    }

    public void set_3(WODTodayWorkout _3) {
        this._3 = _3;
    }

    public WODTodayWorkout get_4() {
        return _4;
    }

    public void set_4(WODTodayWorkout _4) {
        this._4 = _4;
    }

    public WODTodayWorkout get_5() {
        return _5;
    }

    public void set_5(WODTodayWorkout _5) {
        this._5 = _5;
    }

    public WODTodayWorkout get_6() {
        return _6;
    }

    public void set_6(WODTodayWorkout _6) {
        this._6 = _6;
    }

    public WODTodayWorkout get_7() {
        return _7;
    }

    public void set_7(WODTodayWorkout _7) {
        this._7 = _7;
    }

    public WODTodayWorkout get_8() {
        return _8;
    }

    public void set_8(WODTodayWorkout _8) {
        this._8 = _8;
    }

    public WODTodayWorkout get_9() {
        return _9;
    }

    public void set_9(WODTodayWorkout _9) {
        this._9 = _9;
    }

    public WODTodayWorkout get_10() {
        return _10;
    }

    public void set_10(WODTodayWorkout _10) {
        this._10 = _10;
    }
}
