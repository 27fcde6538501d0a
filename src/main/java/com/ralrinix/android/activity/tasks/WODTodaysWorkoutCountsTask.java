/*
 * Fetches today's workout counts with an authenticated GET and returns the parsed
 * WODTodaysWorkoutCountsResponse. The String arguments are ignored. The status of the exchange is
 * kept for getHttpStatus, with connection failures mapped to 408. Client errors keep their own
 * code, and any other exception leaves the status null.
 */
package com.ralrinix.android.activity.tasks;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODTodaysWorkoutCountsResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODTodaysWorkoutCountsTask extends AsyncTask<String, String, WODTodaysWorkoutCountsResponse> {

    /**
     * Written only by doInBackground, and null until it has run.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODTodaysWorkoutCountsTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected WODTodaysWorkoutCountsResponse doInBackground(String... params) {

        // Left null whenever the exchange throws.
        WODTodaysWorkoutCountsResponse todaysWorkoutCounts = null;

        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); // Obtain REST Templates

            String url = WODServiceUtils.getBaseUrl() + "service/workouts/today";

            ResponseEntity<WODTodaysWorkoutCountsResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.GET,
                            WODServiceUtils.getHttpEntity(pref),
                            WODTodaysWorkoutCountsResponse.class); // GET Request

            todaysWorkoutCounts = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // Connection-level failures are reported as 408 so callers get a status instead of
            // only a null body.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // Handle Http Error (404, 401, etc...)
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null on failure; check getHttpStatus for the cause.
        return todaysWorkoutCounts;
    }

    /**
     * Read after the task completes; null means an unmapped exception or a task that has not run.
     */
    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
