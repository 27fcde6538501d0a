/*
 * Posts a forgot-password request on a background thread and returns the parsed reply. No HTTP
 * status is kept, so a network error, a 4xx reply and a bad URL all reach the caller as the same
 * null result.
 */
package com.ralrinix.android.activity.tasks;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODForgotPasswordRequest;
import com.ralrinix.android.model.Response.WODForgotPasswordResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class WODForgotPasswordTask extends AsyncTask<WODForgotPasswordRequest, String, WODForgotPasswordResponse> {

    private SharedPreferences pref;

    protected WODForgotPasswordTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected WODForgotPasswordResponse doInBackground(WODForgotPasswordRequest... params) {
        WODForgotPasswordResponse response = null;
        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();

            // Set the url
            final String url = WODServiceUtils.getBaseUrl() + "service/user/forgot_password";

            // Only the first request is sent. An empty call throws inside the try and yields null.
            WODForgotPasswordRequest wodForgotPasswordRequest = params[0];
            // Only the headers of the shared entity are reused; the forgot-password request
            // becomes the body.
            HttpEntity<WODForgotPasswordRequest> requestEntity = new HttpEntity<>(wodForgotPasswordRequest, WODServiceUtils.getHttpEntity(pref).getHeaders());

            // Make the HTTP POST request, marshaling the response to a custom object

            ResponseEntity<WODForgotPasswordResponse> responseEntity = restTemplate.exchange
                    (new URI(url), HttpMethod.POST, requestEntity, WODForgotPasswordResponse.class);
            // The URL is wrapped in a URI, so an invalid one throws URISyntaxException, which the
            // catch below handles.
            response = responseEntity.getBody();

        } catch (Exception ex) {
            // On any failure the response stays null.
            ex.printStackTrace();
        }
        return response;
    }
}
