/*
 * Compresses an image chosen by the caller and uploads it as a multipart form to the user image
 * endpoint, reporting success as a Boolean. It builds its own RestTemplate with form and Jackson
 * converters instead of the shared one, and it sets the token and location headers itself. Success
 * needs both an HTTP 200 and the code "200" in the reply's header. The compressed temporary file
 * is deleted in the finally block on every path that created it, and the HTTP status is kept for
 * getHttpStatus.
 */
package com.ralrinix.android.activity.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.R;
import com.ralrinix.android.WODApplication;
import com.ralrinix.android.model.Response.WODUpdateImageResponse;
import com.ralrinix.android.utils.Utils;
import com.ralrinix.android.utils.WODServiceUtils;

import java.io.File;
import java.nio.charset.Charset;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class WODImageUploaderTask extends AsyncTask<String, String, Boolean> {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private SharedPreferences pref;

    /**
     * Set from the reply, from a 4xx error, or to 408 on I/O failure; otherwise it stays null.
     */
    private HttpStatus httpStatus;

    protected WODImageUploaderTask(SharedPreferences pref, Context context) {
        this.pref = pref;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // params[0] is the image reference given to the compressor. It is read before the try, so
        // a call with no arguments throws out of the method.
        String data = params[0];
        File compressedFile = null;

        try {
            // Compress the image before uploading
            compressedFile = Utils.getCompressedImageFromUri(data, context);

            // The form converter writes the multipart body, and the Jackson converter reads the
            // JSON reply.
            FormHttpMessageConverter formHttpMessageConverter = new FormHttpMessageConverter();

            formHttpMessageConverter.setCharset(Charset.forName("UTF8"));
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(formHttpMessageConverter);
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            // Requests go through Apache HttpComponents instead of the default JDK connection.
            restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
            final String uri = WODServiceUtils.getBaseUrl() + "service/user/update_userimage";

            MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();

            // The file travels in the part named filedata.
            map.add("filedata", new FileSystemResource(compressedFile));

            HttpHeaders headers = new HttpHeaders();

            // Marks the request as multipart so the form converter encodes the map as parts.
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);

            // With no stored token, an empty WTOKEN header is sent.
            String token = pref.getString("TOKEN", "");
            headers.set("WTOKEN", token);
            // The location code comes from the application's string resources, not from the
            // preferences.
            headers.set("WLOCATION", WODApplication.getContext().getString(R.string.locationCode));

            HttpEntity<MultiValueMap<String, Object>> requestEntity =
                    new HttpEntity<>(map, headers);

            ResponseEntity<WODUpdateImageResponse> response =
                    restTemplate.exchange(uri, HttpMethod.POST, requestEntity, WODUpdateImageResponse.class);
            httpStatus = response.getStatusCode();

            // Both checks must pass, so a 200 reply whose body header code is "500" returns false.
            // A null body throws, ends in the generic catch and returns false.
            return response.getStatusCode().value() == 200 && "200".equals(response.getBody().getHeader().getCode());
        } catch (ResourceAccessException e) {
            // Connection failures and timeouts are reported as 408.
            httpStatus = HttpStatus.REQUEST_TIMEOUT;
            return false;
        } catch (HttpClientErrorException ex) {
            // A 4xx reply keeps its real status.
            httpStatus = ex.getStatusCode();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs after each return above, so the temporary file is removed on success and
            // failure alike. If compression failed, the file is null and nothing is deleted.
            if (compressedFile != null && compressedFile.exists()) {
                compressedFile.delete();
            }
        }

        // Reached only after the generic catch.
        return false;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

}
