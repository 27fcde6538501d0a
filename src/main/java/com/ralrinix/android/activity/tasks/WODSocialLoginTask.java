/*
 * Performs a social login by POSTing the caller's WODSocialLoginRequest. When the response header
 * code is "200", it caches the session token, share and QR image URLs, user profile fields and the
 * user's locations in SharedPreferences. It also keeps the first-launch flag. Any exception along
 * the way yields null, so a non-null result means the login response was parsed and, if its code
 * was "200", cached.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODSocialLoginRequest;
import com.ralrinix.android.model.Response.WODLoginResponse;
import com.ralrinix.android.utils.WODServiceUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class WODSocialLoginTask extends AsyncTask<WODSocialLoginRequest, String, WODLoginResponse> {

    /**
     * Used both to build the request headers and as the store for the cached session.
     */
    private SharedPreferences pref;

    protected WODSocialLoginTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODLoginResponse doInBackground(WODSocialLoginRequest... params) {

        // Reset to null in the catch, so a partly processed response is never returned.
        WODLoginResponse wodLoginResponse = null;

        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); //Obtain REST Templates

            String url = WODServiceUtils.getBaseUrl() + "service/user/social_login";

            //Generate request body
            WODSocialLoginRequest wodSocialLoginRequest = params[0];
            // Keeps only the headers of getHttpEntity(pref) and sends the caller's request as the
            // JSON body. An empty argument list throws and yields null.
            HttpEntity<WODSocialLoginRequest> requestEntity = new HttpEntity<WODSocialLoginRequest>(wodSocialLoginRequest,
                    WODServiceUtils.getHttpEntity(pref).getHeaders());

            // Passing a URI makes Spring send the address as given instead of expanding it as a
            // URI template. A malformed address throws URISyntaxException, which the catch also
            // handles.
            ResponseEntity<WODLoginResponse> userResponse =
                    restTemplate.postForEntity(
                            new URI(url),
                            requestEntity,
                            WODLoginResponse.class); //POST Request

            wodLoginResponse = userResponse.getBody();

            // The header code is compared ignoring case. A null body, header or code throws here,
            // and the catch returns null without writing anything.
            if(wodLoginResponse.getHeader().getCode().equalsIgnoreCase("200")) {
                SharedPreferences.Editor edi = pref.edit();
                edi.putString("TOKEN", wodLoginResponse.getData().getToken());
                edi.putString("WorkoutUrl", wodLoginResponse.getData().getWorkout_share_image_url());
                edi.putString("QR_IMAGE", wodLoginResponse.getData().getQr_image());
                //First launch check from shared preferences
                if(pref.getBoolean("FIRSTLAUNCH", true)){
                    edi.putBoolean("FIRSTLAUNCH", true);
                } else {
                    edi.putBoolean("FIRSTLAUNCH", false);
                }
                // String concatenation turns a null part into "null", so "Ana" and null give "Ana
                // null".
                edi.putString("USERNAME", wodLoginResponse.getData().getUser().getFirst_name() + " " + wodLoginResponse.getData().getUser().getLast_name());
                edi.putString("USERID", wodLoginResponse.getData().getUser().getUser_id());
                edi.putString("EMAILID", wodLoginResponse.getData().getUser().getEmail());
                edi.putString("IMAGE_URL", wodLoginResponse.getData().getUser().getImage_url());
                // The user's location is stored as a JSON string written by a fresh Jackson
                // ObjectMapper, so readers must parse it back. A null location is stored as
                // "null".
                edi.putString("LOCATIONS", new ObjectMapper().writer().writeValueAsString(wodLoginResponse.getData().getUser().getLocation()));

                // Nothing reaches preferences until apply, so an exception from any getter or from
                // the JSON write above drops every staged value, and null is returned.
                edi.apply();
            }
        }  catch (Exception e) {
            e.printStackTrace();
            // Returns null even if the body parsed, so callers treat null as "not logged in" for
            // every failure.
            wodLoginResponse = null;
        }

        // A non-"200" header code still returns the parsed response, with nothing cached.
        return wodLoginResponse;
    }
}
