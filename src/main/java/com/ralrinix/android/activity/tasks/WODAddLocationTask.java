/*
 * Posts a new location to the user service on a background thread. When the server replies with at
 * least one location, the first one is appended to the JSON list cached under LOCATIONS in the
 * shared preferences. The login task writes that same key whole, so this task only extends what
 * login stored. The HTTP status is kept in a field, and the caller reads it through getHttpStatus
 * once doInBackground has returned the body.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Request.WODLocationRequest;
import com.ralrinix.android.model.Response.WODLocationResponse;
import com.ralrinix.android.model.WODLocation;
import com.ralrinix.android.utils.WODServiceUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODAddLocationTask extends AsyncTask<WODLocationRequest, String, WODLocationResponse> {

    /**
     * Supplies the request headers and holds the cached location list.
     */
    private SharedPreferences pref;

    /**
     * Null until doInBackground records a status. It stays null if an exception other than the two
     * Spring ones is thrown before the exchange returns.
     */
    private HttpStatus httpStatus;

    protected WODAddLocationTask(SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    protected WODLocationResponse doInBackground(WODLocationRequest... request) {
        WODLocationResponse response = null;
        try {
            RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate();

            // Set the url
            final String url = WODServiceUtils.getBaseUrl() + "service/user/add_location";

            // Only the first argument is sent, and any others are ignored. Calling with none
            // throws ArrayIndexOutOfBoundsException, which the generic catch handles, so the
            // result is null.
            WODLocationRequest wodLocationRequest = request[0];
            // Only the headers of the shared entity are reused; the location request becomes the
            // body.
            HttpEntity<WODLocationRequest> requestEntity = new HttpEntity<>(wodLocationRequest, WODServiceUtils.getHttpEntity(pref).getHeaders());

            // Make the HTTP POST request, marshaling the response to a custom object

            ResponseEntity<WODLocationResponse> responseEntity =
                    restTemplate.exchange(url, HttpMethod.POST, requestEntity, WODLocationResponse.class);
            response = responseEntity.getBody();
            httpStatus = responseEntity.getStatusCode();

            // A null body makes this check throw. The generic catch prints it and the method
            // returns null, while httpStatus keeps the status already read.
            if (response.getData() != null && response.getData().getLocation() != null
                    && response.getData().getLocation().size() > 0) {
                // The cached list is read, extended and written back whole. Duplicates are not
                // checked. An absent or null cache starts an empty list.
                List<WODLocation> supportedLocations = new ObjectMapper().readValue(pref.getString("LOCATIONS", "[]"),
                        new TypeReference<List<WODLocation>>() {
                        });
                if (supportedLocations == null) supportedLocations = new ArrayList<>();
                // Only element 0 is cached: a reply with three locations adds one entry.
                supportedLocations.add(response.getData().getLocation().get(0));

                SharedPreferences.Editor editor = pref.edit();

                editor.putString("LOCATIONS", (new ObjectMapper()).writer().writeValueAsString(supportedLocations));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }

        } catch (ResourceAccessException e) {
            // Spring raises ResourceAccessException for I/O failures such as refused connections
            // or timeouts, and all of them are reported as 408 with a null response.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
        } catch (HttpClientErrorException ex) {
            // A 4xx reply keeps its real status, and the response stays null.
            httpStatus = ex.getStatusCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
