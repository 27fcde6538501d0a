/*
 * Marks a training-plan workout as completed. It POSTs the caller's WODPlanCompleteRequest as the
 * JSON body, with headers taken from getHttpEntity(pref). The parsed WODPostResponse is returned.
 * The HTTP status is kept for getHttpStatus afterwards: the response's own status on success, 408
 * for connection failures, and the error status for client errors.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODPlanCompleteRequest;
import com.ralrinix.android.model.Response.WODPostResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODPlanCompleteTask extends AsyncTask<WODPlanCompleteRequest, String, WODPostResponse> {

    /**
     * Null until the exchange completes or one of the two mapped exceptions is caught.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODPlanCompleteTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODPostResponse doInBackground(WODPlanCompleteRequest... params) {

        // Returned as null whenever anything in the try block throws.
        WODPostResponse postResponse = null;

        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); //Obtain REST Templates

            String url = WODServiceUtils.getBaseUrl() + "service/training_plans/completeWorkout";

            //Generate Request body
            WODPlanCompleteRequest planCompleteRequest = params[0];
            // Only the headers of getHttpEntity(pref) are kept; they are paired with the caller's
            // request as the body. Only params[0] is sent. Calling execute with no arguments
            // throws inside the try block, so null is returned and the status stays unset.
            HttpEntity<WODPlanCompleteRequest> requestEntity = new HttpEntity<>(planCompleteRequest,
                            WODServiceUtils.getHttpEntity(pref).getHeaders());

            ResponseEntity<WODPostResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.POST,
                            requestEntity,
                            WODPostResponse.class);

            postResponse = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // ResourceAccessException covers I/O failures before a response arrives. They are
            // reported as 408 so callers can tell them apart from server replies.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // Handle Http Error (404, 401, etc...)
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Callers must check both this value and getHttpStatus to decide whether the completion
        // was accepted.
        return postResponse;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
