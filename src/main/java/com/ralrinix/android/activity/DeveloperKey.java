package com.ralrinix.android.activity;

/**
 * Static container class for holding the developer API key.
 */
public class DeveloperKey {

    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

}
