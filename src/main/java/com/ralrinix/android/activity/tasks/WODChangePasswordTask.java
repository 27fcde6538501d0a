/*
 * Sends a password change as a POST on a background thread and returns the generic post reply,
 * recording the HTTP status. A 4xx rejection and a 408 network failure both return null. Only
 * getHttpStatus, read after the task completes, tells those cases apart from a normal reply.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODChangePasswordRequest;
import com.ralrinix.android.model.Response.WODPostResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODChangePasswordTask extends AsyncTask<WODChangePasswordRequest, String, WODPostResponse> {

    private SharedPreferences pref;

    /**
     * Set from the reply, from a 4xx error, or to 408 on I/O failure; otherwise it stays null.
     */
    private HttpStatus httpStatus;

    protected WODChangePasswordTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODPostResponse doInBackground(WODChangePasswordRequest... params) {
        WODPostResponse response = null;
        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();

            // Set the url
            final String url = WODServiceUtils.getBaseUrl() + "service/user/changepass";

            // Only params[0] is sent. An empty call throws inside the try and returns null.
            WODChangePasswordRequest wodChangePasswordRequest = params[0];
            // Only the headers of the shared entity are kept; the change request is the body.
            HttpEntity<WODChangePasswordRequest> requestEntity = new HttpEntity<>(wodChangePasswordRequest, WODServiceUtils.getHttpEntity(pref).getHeaders());

            // Make the HTTP POST request, marshaling the response to a custom object

            ResponseEntity<WODPostResponse> responseEntity = restTemplate.exchange
                    (url, HttpMethod.POST, requestEntity, WODPostResponse.class);
            response = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();
        } catch (ResourceAccessException e) {
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // The rejected request's status, for example 400 or 401, is passed on, and the body is
            // not read.
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            // The status stays null here if the exchange itself failed in some other way.
            ex.printStackTrace();
        }
        return response;
    }


    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
