/*
 * Logs the user in with a POST. When the reply carries data, the session is stored in the shared
 * preferences: the token, the share and QR image URLs, and the user's name, id, email and image
 * URL. The user's location list is also stored as JSON under LOCATIONS, which the add-location
 * task later extends. All keys go through one editor, so none is saved if an exception comes
 * before apply. The caller gets only the response or null; no HTTP status is kept.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODLoginRequest;
import com.ralrinix.android.model.Response.WODLoginResponse;
import com.ralrinix.android.utils.WODServiceUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class WODAuthenticationTask extends AsyncTask<WODLoginRequest, String, WODLoginResponse> {

    private SharedPreferences pref;

    protected WODAuthenticationTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODLoginResponse doInBackground(WODLoginRequest... request) {
        WODLoginResponse response = null;
        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();

            // Set the url
            final String url = WODServiceUtils.getBaseUrl() + "service/user/login";

            WODLoginRequest loginData = request[0];
            // The login body replaces the shared entity's body; only its headers are reused.
            HttpEntity<WODLoginRequest> requestEntity = new HttpEntity<>(loginData, WODServiceUtils.getHttpEntity(pref).getHeaders());

            // Make the HTTP POST request, marshaling the response to a custom object

            ResponseEntity<WODLoginResponse> responseEntity = restTemplate.exchange
                    (new URI(url), HttpMethod.POST, requestEntity, WODLoginResponse.class);
            response = responseEntity.getBody();

            // A reply without data stores nothing but is still returned unchanged.
            if (response.getData() != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("TOKEN", response.getData().getToken());
                editor.putString("WorkoutUrl", response.getData().getWorkout_share_image_url());
                editor.putString("QR_IMAGE", response.getData().getQr_image());

                // Writes back the stored flag, which turns an absent key into an explicit true. An
                // absent or true flag stores true, and a false one stays false.
                if (pref.getBoolean("FIRSTLAUNCH", true)) {
                    editor.putBoolean("FIRSTLAUNCH", true);
                } else {
                    editor.putBoolean("FIRSTLAUNCH", false);
                }

                // A null user throws here. apply() is then never reached, so none of these edits
                // are saved, and the catch below returns null.
                editor.putString("USERNAME", response.getData().getUser().getFirst_name() + " " + response.getData().getUser().getLast_name());
                editor.putString("USERID", response.getData().getUser().getUser_id());
                editor.putString("EMAILID", response.getData().getUser().getEmail());
                editor.putString("IMAGE_URL", response.getData().getUser().getImage_url());
                // Replaces the cached list whole, dropping any locations added since the last
                // login.
                editor.putString("LOCATIONS", (new ObjectMapper()).writer().writeValueAsString(response.getData().getUser().getLocation()));

                editor.apply();
            }

        } catch (Exception ex) {
            // Any failure ends here, including a URISyntaxException from new URI and a missing
            // body.
            ex.printStackTrace();
            response = null;
        }

        // Null when the call or the response handling failed.
        return response;
    }

}
