/*
 * Submits a workout score. The caller's WODSubmitScoreRequest is POSTed as the JSON body, with
 * headers taken from getHttpEntity(pref), and the parsed WODPostResponse is returned. The status
 * of the exchange is kept for getHttpStatus: the response status on success, 408 for connection
 * failures and the error code for client errors. Any other exception leaves both the result and
 * the status null.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODSubmitScoreRequest;
import com.ralrinix.android.model.Response.WODPostResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODSubmitScoreTask extends AsyncTask<WODSubmitScoreRequest, String, WODPostResponse> {

    /**
     * Null until the exchange completes or a mapped exception is caught.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODSubmitScoreTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODPostResponse doInBackground(WODSubmitScoreRequest... params) {

        // Returned as null if anything in the try block throws.
        WODPostResponse postResponse = null;

        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); // Obtain REST Templates

            String url = WODServiceUtils.getBaseUrl() + "service/workouts/submit_score";

            //Generate Request Body
            WODSubmitScoreRequest wodSubmitScoreRequest = params[0];
            // Pairs the caller's request with only the headers from getHttpEntity(pref). Calling
            // execute without a request throws before this line and yields null.
            HttpEntity<WODSubmitScoreRequest> requestEntity = new HttpEntity<>(wodSubmitScoreRequest,
                            WODServiceUtils.getHttpEntity(pref).getHeaders());

            ResponseEntity<WODPostResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.POST,
                            requestEntity,
                            WODPostResponse.class); //POST Request

            postResponse = responseEntity.getBody();

            // Set after the body is read, so it reflects a completed exchange.
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            // Timeouts and refused connections surface as 408 instead of an exception.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // Handle Http Error (404, 401, etc...)
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Callers should check getHttpStatus alongside this value, since a client error returns
        // null with its status recorded.
        return postResponse;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
