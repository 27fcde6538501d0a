/*
 * Deletes the user's profile image with an authenticated DELETE and reports the outcome as a
 * Boolean. It returns TRUE only when the HTTP status is 200 and the body's header code is the
 * string "200". Every other outcome yields FALSE: a different success status, a different header
 * code, a thrown exception, or a null body. Callers that need the reason read getHttpStatus.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODRemoveUserImageResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODRemoveUserImage extends AsyncTask<String, String, Boolean> {

    /**
     * Holds the status of a completed exchange even when the result is FALSE. It also holds 408
     * for connection failures and the error code for client errors.
     */
    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODRemoveUserImage(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); //Obtain REST Templates

            String url = WODServiceUtils.getBaseUrl() + "service/user/remove_userimage";

            ResponseEntity<WODRemoveUserImageResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.DELETE,
                            WODServiceUtils.getHttpEntity(pref),
                            WODRemoveUserImageResponse.class);// Delete Request

            // Recorded before the checks, so a 200 whose body check fails still reports 200.
            httpStatus = responseEntity.getStatusCode();

            // A success status other than 200, such as 204, skips both checks and falls through to
            // the final FALSE.
            if(responseEntity.getStatusCode().value() == 200 ) {
                // Writing the literal first tolerates a null code. A null body or header still
                // throws, and the generic catch turns that into FALSE.
                if("200".equals(responseEntity.getBody().getHeader().getCode())) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            }

        } catch (ResourceAccessException e) {
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
            // Each catch returns FALSE, so only getHttpStatus distinguishes a timeout from a
            // client error.
            return Boolean.FALSE;
        } catch (HttpClientErrorException ex) {
            // Handle Http Error (404, 401, etc...)
            httpStatus = ex.getStatusCode();
            return Boolean.FALSE;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Boolean.FALSE;
        }

        // Reached only when the status was not 200.
        return Boolean.FALSE;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
