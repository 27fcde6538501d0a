/*
 * Fetches one purchased training plan by id with an authenticated GET and returns the parsed
 * WODPurchasedPlanResponse. The id is the first String argument, placed in the query string. As in
 * the other tasks here, the status of the exchange is kept for getHttpStatus. Connection failures
 * become 408, client errors keep their own code, and any other exception leaves both the result
 * and the status null.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODPurchasedPlanResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODPurchasedPlanTask extends AsyncTask<String, String, WODPurchasedPlanResponse> {

    /**
     * Read by the caller after completion; null if the task failed with an unmapped exception.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODPurchasedPlanTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODPurchasedPlanResponse doInBackground(String... params) {

        // Stays null unless the exchange returned a body.
        WODPurchasedPlanResponse purchasedPlanResponse = null;

        try {

            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); // Obtain REST Templates

            // The first argument is appended as it is. For example, execute("42") requests
            // ".../service/training_plans/purchasedTrainingPlan?id=42". With no argument the
            // indexing throws, and null is returned.
            String url = WODServiceUtils.getBaseUrl() + "service/training_plans/purchasedTrainingPlan?id="+params[0];

            ResponseEntity<WODPurchasedPlanResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.GET,
                            WODServiceUtils.getHttpEntity(pref),
                            WODPurchasedPlanResponse.class); //GET request

            purchasedPlanResponse = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // Timeouts and other connection problems are surfaced as 408 instead of an exception.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // Handle Http Error (404, 401, etc...)
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();

            StringWriter stringWriter = new StringWriter();
            PrintWriter exWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(exWriter);
        }

        // Null on any failure; check getHttpStatus to learn why.
        return purchasedPlanResponse;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
