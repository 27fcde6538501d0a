/*
 * Loads one page of a workout's feed for a location with a GET, 20 rows per page. It returns the
 * parsed leaderboard reply and keeps the HTTP status for getHttpStatus. The leaderboard search
 * task uses the same reply type and paging, and only the endpoint differs. Its constructor is
 * public, unlike those of the other tasks here.
 */
package com.ralrinix.android.activity.tasks;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODLeaderBoardResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODFeedsDetailsTask extends AsyncTask<String, String, WODLeaderBoardResponse> {

    private SharedPreferences pref;

    private HttpStatus httpStatus;

    public WODFeedsDetailsTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected WODLeaderBoardResponse doInBackground(String... params) {
        WODLeaderBoardResponse response = null;

        //@WodId, @LocationId, @PageIndex, @IsChallenge
        final int ROWS_PER_PAGE = 20;
        // The page index in params[2] counts from 1, so page 2 gives start 20. It is parsed before
        // the try, so a non-numeric value throws NumberFormatException out of doInBackground.
        int start = (Integer.valueOf(params[2]) - 1) * ROWS_PER_PAGE;

        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();

            // Set the url
            final String url = WODServiceUtils.getBaseUrl() + "service/workouts/feed?workout_id=" + params[0] + "&location_id=" + params[1] + "&is_challenge=" + params[3] + "&start=" + start + "&rows=" + ROWS_PER_PAGE;

            // The workout, location and challenge values go into the query exactly as received.
            ResponseEntity<WODLeaderBoardResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    WODServiceUtils.getHttpEntity(pref), WODLeaderBoardResponse.class);

            response = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // A connection failure or timeout is reported as 408.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // A 4xx reply keeps its own status, and the response stays null.
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            // Other errors leave httpStatus null unless the exchange already returned.
            ex.printStackTrace();

        }

        return response;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

}
