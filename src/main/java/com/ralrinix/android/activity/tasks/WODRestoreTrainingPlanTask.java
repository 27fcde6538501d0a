/*
 * Sends a WODPlanRestoreRequest to the purchased-training insert endpoint as a POST with a JSON
 * body. The headers come from getHttpEntity(pref), and the parsed WODRestoreTrainingPlanResponse
 * is returned. The status of the exchange is kept and exposed through getHttpStatus, which is
 * declared before doInBackground here but has the same contract as in the other tasks. It can be
 * read once the task has completed.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODPlanRestoreRequest;
import com.ralrinix.android.model.Response.WODRestoreTrainingPlanResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODRestoreTrainingPlanTask extends AsyncTask<WODPlanRestoreRequest, String, WODRestoreTrainingPlanResponse> {

    /**
     * Null before completion and after any exception other than the two mapped ones.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODRestoreTrainingPlanTask(SharedPreferences pref) {
        this.pref = pref;
    }

    /**
     * Meaningful only after doInBackground has returned; before that it is null.
     */
    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    @Override
    protected WODRestoreTrainingPlanResponse doInBackground(WODPlanRestoreRequest... params) {

        // Left null when any step in the try block throws.
        WODRestoreTrainingPlanResponse wodRestoreTrainingPlanResponse = null;

        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();

            String url = WODServiceUtils.getBaseUrl() + "service/training_plans/insertPurchasedTraining";

            // Only the first request is sent; further arguments are ignored. An empty call throws
            // here, and the generic catch handles it.
            WODPlanRestoreRequest wodPurchasedRequest = params[0];

            // Takes only the headers from getHttpEntity(pref) and sends the caller's request as
            // the body.
            HttpEntity<WODPlanRestoreRequest> requestEntity = new HttpEntity<>(wodPurchasedRequest,
                    WODServiceUtils.getHttpEntity(pref).getHeaders());

            ResponseEntity<WODRestoreTrainingPlanResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.POST,
                            requestEntity,
                            WODRestoreTrainingPlanResponse.class);

            wodRestoreTrainingPlanResponse = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // Network-level failures are reported as 408 rather than propagated.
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

        // Callers need to check both this value and getHttpStatus, since a 4xx yields null with a
        // status set.
        return wodRestoreTrainingPlanResponse;
    }
}
