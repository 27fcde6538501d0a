package com.ralrinix.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

/**
 * One of the user's locations, as listed in WODUserDetails and WODLocationDetails. The app only
 * moves these through the "LOCATIONS" cache and reads none of their fields, so none are bound and
 * each entry is written back as an empty object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class WODLocation implements Serializable {
}
