/*
 * Sends the edited user profile as a POST on a background thread and returns the parsed reply,
 * recording the HTTP status for getHttpStatus. Unlike the location and login tasks, it writes
 * nothing to the shared preferences. The cached name, email and image URL therefore stay as they
 * were until a later login rewrites those keys.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODAddMyAccountResponse;
import com.ralrinix.android.model.WODUser;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODAddMyAccountTask extends AsyncTask<WODUser, String, WODAddMyAccountResponse> {

    private SharedPreferences pref;

    /**
     * Null until the exchange returns or one of the two Spring exceptions is caught.
     */
    private HttpStatus httpStatus;


    protected WODAddMyAccountTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODAddMyAccountResponse doInBackground(WODUser... request) {
        WODAddMyAccountResponse response = null;
        try {

            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();

            // Set the url
            final String url = WODServiceUtils.getBaseUrl() + "service/user/update_user_profile";

            // Only the first WODUser argument is sent.
            WODUser user = request[0];

            // The user object is the body; only the headers come from the shared entity built from
            // pref.
            HttpEntity<WODUser> requestEntity = new HttpEntity<>(user, WODServiceUtils.getHttpEntity(pref).getHeaders());

            // Make the HTTP POST request, marshaling the response to a custom object

            ResponseEntity<WODAddMyAccountResponse> responseEntity =
                    restTemplate.exchange(url, HttpMethod.POST, requestEntity, WODAddMyAccountResponse.class);
            response = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();


        } catch (ResourceAccessException e) {
            // Connection failures and timeouts surface as 408 with a null response.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            // Other failures are only printed. httpStatus keeps whatever was set before, and it is
            // null if the exchange never returned.
            ex.printStackTrace();
        }

        return response;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }


}
