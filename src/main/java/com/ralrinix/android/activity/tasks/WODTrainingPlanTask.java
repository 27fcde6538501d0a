package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODTrainingPlanResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * <p>
 * Background Task for fetching Training Plans from server.
 * The given SharedPreferences supply the headers for the request.
 */
public class WODTrainingPlanTask extends AsyncTask<String, String, WODTrainingPlanResponse> {

    /**
     * Null until doInBackground has run. It remains null if the generic catch handles the failure.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    // pref is the SharedPreferences Object used to build the request headers
    protected WODTrainingPlanTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODTrainingPlanResponse doInBackground(String... params) {
        WODTrainingPlanResponse trainingPlanResponse = null;
        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();
            // Takes no parameters, so any params passed to execute are ignored.
            final String url = WODServiceUtils.getBaseUrl() + "service/training_plans/getTrainingPlans";
            ResponseEntity<WODTrainingPlanResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, WODServiceUtils.getHttpEntity(pref), WODTrainingPlanResponse.class);
            trainingPlanResponse = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();
        } catch (ResourceAccessException e) {
            // Every ResourceAccessException, such as a refused connection, is reported as 408.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException hce) {
            // Keeps the server's 4xx code. Other failures leave httpStatus unchanged.
            httpStatus = hce.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null on any failure. Check getHttpStatus() to tell the cases apart.
        return trainingPlanResponse;
    }

    /**
     * Returns the HTTP Status of the REST call that was made in doInBackground
     */
    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

}
