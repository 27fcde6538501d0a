/*
 * Fetches leaderboard workout search results with a GET on AsyncTask's background thread and
 * returns the parsed body. The URL comes from WODServiceUtils' base URL, and the request entity is
 * built by getHttpEntity from the stored preferences. A status code is recorded along the way.
 * Callers read it through getHttpStatus once the task has finished. The String arguments are
 * ignored.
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

public class WODLeaderBoardWorkoutsTask extends AsyncTask<String, String, WODLeaderBoardResponse> {

    /**
     * Set only inside doInBackground. It stays null before the task runs, and also when an
     * exception other than the two mapped kinds is caught.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODLeaderBoardWorkoutsTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    @SuppressLint("LongLogTag")
    protected WODLeaderBoardResponse doInBackground(String... params) {

        // Stays null on every failure path, so callers must null-check the result and consult
        // getHttpStatus.
        WODLeaderBoardResponse leaderBoardResponse = null;

        try {

            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); //Obtain REST Templates

            String url = WODServiceUtils.getBaseUrl() + "service/workouts/search";

            ResponseEntity<WODLeaderBoardResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.GET,
                            WODServiceUtils.getHttpEntity(pref),
                            WODLeaderBoardResponse.class);// GET Request

            leaderBoardResponse = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // Connection-level failures such as timeouts or refused connections are reported as
            // 408, so callers get a status even without a response.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // Handle Http Error (404, 401, etc...)
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null when the exchange threw. Otherwise it is whatever body Jackson produced, which can
        // itself be null for an empty response.
        return leaderBoardResponse;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
