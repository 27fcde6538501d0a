/*
 * Loads one page of recent workouts, 20 rows per page, with an authenticated GET. The page number
 * passed in is turned into a start offset in the query string. The parsed
 * WODRecentWorkoutsResponse is returned, and the status of the exchange is kept for getHttpStatus.
 * Connection failures become 408 and client errors keep their code.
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

public class WODRecentWorkoutsTask extends AsyncTask<Integer, Integer, WODRecentWorkoutsResponse> {

    /**
     * Null until the task has run, and also after an unmapped exception.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODRecentWorkoutsTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected WODRecentWorkoutsResponse doInBackground(Integer... params) {

        WODRecentWorkoutsResponse recentWorkoutsResponse = null;
        // Sent as the rows parameter and also used to derive the start offset, so both stay
        // consistent.
        final int ROWS_PER_PAGE = 20;

        // Pages are 1-based. Page 1 gives start 0, and page 3 gives (3 − 1) × 20 = 40. This runs
        // before the try block, so a missing or null page number throws out of doInBackground
        // instead of yielding null. A page of 0 gives start −20, which is sent unchanged.
        int start = (params[0] - 1) * ROWS_PER_PAGE; // first row of the requested page

        try {

            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); // Obtain REST Templates

            // For page 2 this requests ".../service/workouts/recent?start=20&rows=20".
            String url = WODServiceUtils.getBaseUrl() + "service/workouts/recent?start=" + start + "&rows=" + ROWS_PER_PAGE;

            ResponseEntity<WODRecentWorkoutsResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.GET,
                            WODServiceUtils.getHttpEntity(pref),
                            WODRecentWorkoutsResponse.class); // GET Request

            recentWorkoutsResponse = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // Handle Http Error (404, 401, etc...)
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null whenever the exchange threw.
        return recentWorkoutsResponse;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
