package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.R;
import com.ralrinix.android.WODApplication;
import com.ralrinix.android.model.Response.WODTodayWorkoutResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * <p>
 * Background Task for fetching today's workout from server.
 * The given SharedPreferences supply the headers for the request.
 */
public class WODTodaysWorkoutTask extends AsyncTask<String, String, WODTodayWorkoutResponse> {

    /**
     * Stays null until doInBackground has run, and also stays null when an exception other than
     * the two specific ones is caught.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    // pref is the SharedPreferences Object used to build the request headers
    protected WODTodaysWorkoutTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODTodayWorkoutResponse doInBackground(String... params) {

        WODTodayWorkoutResponse wodTodayWorkoutResponse = null;
        //Make the HTTP call and return the response in wodTodayWorkoutResponse
        //Set httpStatus for the HTTP status of the REST call that was made
        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();
            // params[0] is required and is appended as given as the locid value, so it must
            // already be valid inside a query string.
            final String url = WODServiceUtils.getBaseUrl() +
                    "service/workouts/today?categories=" +
                    WODApplication.getContext().getResources().getString(R.string.categories) +
                    "&locid=" + params[0];
            ResponseEntity<WODTodayWorkoutResponse> responseEntity = restTemplate.exchange(url,
                    HttpMethod.GET, WODServiceUtils.getHttpEntity(pref), WODTodayWorkoutResponse.class);
            wodTodayWorkoutResponse = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();
        } catch (ResourceAccessException e) {
            // Any I/O failure Spring wraps in ResourceAccessException is reported as 408, not only
            // a real timeout.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException hce) {
            // Only 4xx replies arrive here, and their code is kept. Other errors fall to the
            // generic catch below.
            httpStatus = hce.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null whenever the call failed, so callers should read getHttpStatus() to learn why.
        return wodTodayWorkoutResponse;
    }

    /**
     * Returns the HTTP Status of the REST call that was made in doInBackground
     */
    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

}
