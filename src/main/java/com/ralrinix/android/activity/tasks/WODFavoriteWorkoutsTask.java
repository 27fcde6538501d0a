/*
 * Loads one page of the user's favorite workouts with a GET, 20 rows per page, and returns the
 * parsed reply while keeping the HTTP status for getHttpStatus. The reply is read into the same
 * type used for recent workouts.
 */
package com.ralrinix.android.activity.tasks;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODRecentWorkoutsResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODFavoriteWorkoutsTask extends AsyncTask<Integer, Integer, WODRecentWorkoutsResponse> {

    private SharedPreferences pref;

    private HttpStatus httpStatus;

    protected WODFavoriteWorkoutsTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected WODRecentWorkoutsResponse doInBackground(Integer... params) {
        WODRecentWorkoutsResponse response = null;

        final int ROWS_PER_PAGE = 20;
        // Pages are numbered from 1: page 1 asks for start 0 and page 3 for start 40. Page 0 gives
        // -20, which is sent as it is. This runs before the try, so a null argument throws out of
        // the method.
        int start = (params[0] - 1) * ROWS_PER_PAGE;

        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();

            // Set the url
            final String url = WODServiceUtils.getBaseUrl() + "service/workouts/favorite?start=" + start + "&rows=" + ROWS_PER_PAGE;

            // The shared entity from WODServiceUtils supplies the headers for this GET.
            ResponseEntity<WODRecentWorkoutsResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    WODServiceUtils.getHttpEntity(pref), WODRecentWorkoutsResponse.class);

            response = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // A network failure or timeout maps to 408, and the response stays null.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // A 4xx reply passes its own status on.
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            // Other errors leave httpStatus null unless it was already set.
            ex.printStackTrace();

        }

        return response;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }


}
