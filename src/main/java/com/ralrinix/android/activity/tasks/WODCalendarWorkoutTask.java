/*
 * Fetches the workouts for one date with a GET on a background thread and returns the parsed
 * reply, keeping the HTTP status for getHttpStatus. The caller's date string goes unchanged into
 * the date query value, so its format is whatever the caller supplies.
 */
package com.ralrinix.android.activity.tasks;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODCalendarWorkoutResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODCalendarWorkoutTask extends AsyncTask<String, String, WODCalendarWorkoutResponse> {

    private SharedPreferences pref;

    /**
     * Set from the reply, from a 4xx error, or to 408 on I/O failure; otherwise it stays null.
     */
    private HttpStatus httpStatus;

    protected WODCalendarWorkoutTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected WODCalendarWorkoutResponse doInBackground(String... checkIn) {
        WODCalendarWorkoutResponse response = null;
        try {

            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();


            // Set the url
            final String url = WODServiceUtils.getBaseUrl() + "service/workouts/filter_workouts_with_date?date=" + checkIn[0];


            // The shared entity from WODServiceUtils is sent as it is and supplies the request
            // headers. Only the first string argument is used as the date.
            ResponseEntity<WODCalendarWorkoutResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    WODServiceUtils.getHttpEntity(pref), WODCalendarWorkoutResponse.class);

            response = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // I/O failures and timeouts are reported as 408, with a null response.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // A 4xx reply passes its own status on, and the response stays null.
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {

            // Other failures leave httpStatus null unless the exchange had already returned.
            ex.printStackTrace();
        }

        return response;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

}
