/*
 * Loads the signed-in user's account with an authenticated GET and returns the parsed
 * WODGetUserResponse. As a side effect, it caches the share image URL and QR image from the
 * response in SharedPreferences. The keys are "WorkoutUrl" and "QR_IMAGE", the same keys
 * WODSocialLoginTask writes, so each task refreshes the other's values. The HTTP outcome is kept
 * for getHttpStatus, with connection failures mapped to 408.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODGetUserResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODMyAccountTask extends AsyncTask<String, String, WODGetUserResponse> {

    private HttpStatus httpStatus;
    private SharedPreferences pref;

    protected WODMyAccountTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODGetUserResponse doInBackground(String... params) {

        // Assigned before the cache step. An exception raised after that point still returns the
        // parsed body.
        WODGetUserResponse userResponse = null;

        try {

            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); //Obtain REST Template

            String url = WODServiceUtils.getBaseUrl() + "service/user/getuser";

            ResponseEntity<WODGetUserResponse> responseEntity =
                    restTemplate.exchange(
                            url,
                            HttpMethod.GET,
                            WODServiceUtils.getHttpEntity(pref),
                            WODGetUserResponse.class); // GETRequest

            userResponse = responseEntity.getBody();

            // A null body throws here. The generic catch then skips the preference write and the
            // status, so null is returned with the status unset.
            if(userResponse.getData() != null) {
                //Save share image and QR image urls
                SharedPreferences.Editor edi = pref.edit();
                edi.putString("WorkoutUrl", userResponse.getData().getWorkout_share_image_url());
                edi.putString("QR_IMAGE", userResponse.getData().getQr_image());
                // Apply updates the in-memory preferences at once and writes to disk in the
                // background. Readers in the same process see the new values right away.
                edi.apply();
            }

            // Recorded only after caching, so getHttpStatus stays null whenever the cache step
            // threw.
            httpStatus = responseEntity.getStatusCode();

        } catch (ResourceAccessException e) {
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // Handle Http Error (404, 401, etc...)
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return userResponse;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
