package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODRegistrationRequest;
import com.ralrinix.android.model.Response.WODLoginResponse;
import com.ralrinix.android.utils.WODServiceUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * <p>
 * Background Task for creating a new user.
 * The given SharedPreferences supply the request headers and receive the returned user details.
 */
public class WODUserRegistrationTask extends AsyncTask<WODRegistrationRequest, String, WODLoginResponse> {

    //"pref" is the SharedPreferences object which is being passed to this Class
    //This object is being used to get access some shared preferences and save new ones
    private SharedPreferences pref;

    // pref is the SharedPreferences Object used to build the request headers and store the result
    protected WODUserRegistrationTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODLoginResponse doInBackground(WODRegistrationRequest... params) {
        WODLoginResponse wODLoginResponse = null;
        //MakeHTTP request to create new user with the details
        //Take the returned data, extract the required details and save it in SharedPreferences
        try {
            // One request is required. Its user's registration type becomes the last URL segment,
            // e.g. "service/user/" + type.
            WODRegistrationRequest wodRegistrationRequest = params[0];
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();
            final String url = WODServiceUtils.getBaseUrl() + "service/user/" + wodRegistrationRequest.getUser().getRegistrationType();
            // Only the headers built from pref are reused. The body is replaced by the
            // registration request.
            HttpEntity<WODRegistrationRequest> requestHttpEntity = new HttpEntity<WODRegistrationRequest>(wodRegistrationRequest, WODServiceUtils.getHttpEntity(pref).getHeaders());
            ResponseEntity<WODLoginResponse> regResponseEntity = restTemplate.postForEntity(new URI(url), requestHttpEntity, WODLoginResponse.class);
            wODLoginResponse = regResponseEntity.getBody();
            // Only the code "400" (compared case-insensitively) skips saving. Any other code is
            // treated as success and the data fields are read.
            if (!"400".equalsIgnoreCase(wODLoginResponse.getHeader().getCode())) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("TOKEN", wODLoginResponse.getData().getToken());
                editor.putString("WorkoutUrl", wODLoginResponse.getData().getWorkout_share_image_url());
                // FIRSTLAUNCH keeps its stored value. When it has never been set, it is written as
                // true.
                if (pref.getBoolean("FIRSTLAUNCH", true)) {
                    editor.putBoolean("FIRSTLAUNCH", true);
                } else {
                    editor.putBoolean("FIRSTLAUNCH", false);
                }
                // Stored as first and last name joined by a single space.
                editor.putString("USERNAME", wODLoginResponse.getData().getUser().getFirst_name() + " " + wODLoginResponse.getData().getUser().getLast_name());
                editor.putString("USERID", wODLoginResponse.getData().getUser().getUser_id());
                editor.putString("EMAILID", wODLoginResponse.getData().getUser().getEmail());
                editor.putString("IMAGE_URL", wODLoginResponse.getData().getUser().getImage_url());
                // LOCATIONS holds the Jackson JSON text of the location value, so readers must
                // parse it back.
                editor.putString("LOCATIONS", new ObjectMapper().writer().writeValueAsString(wODLoginResponse.getData().getUser().getLocation()));
                // apply() commits to disk in the background, but the new values are visible
                // through pref at once.
                editor.apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            wODLoginResponse = null;
        }
        // Also returned when the code is "400", so the caller can inspect the header. Null when
        // the request or saving the details failed.
        return wODLoginResponse;
    }
}
