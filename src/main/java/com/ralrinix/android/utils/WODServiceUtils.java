package com.ralrinix.android.utils;

import android.content.SharedPreferences;

import com.ralrinix.android.R;
import com.ralrinix.android.WODApplication;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.util.Collections;

/**
 * The server's address and what every call to it shares: a Jackson REST template, and the
 * WTOKEN and WLOCATION headers.
 */
public class WODServiceUtils {

    /**
     * The server's base URL, ending in "/", from the base_url setting.
     */
    public static String getBaseUrl() {
        return WODApplication.getContext().getString(R.string.base_url);
    }

    public static RestTemplate getJacksonRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        return restTemplate;
    }

    /**
     * An entity with no body and the session's headers: the stored token (empty when none) and the
     * location code.
     */
    public static HttpEntity<String> getHttpEntity(SharedPreferences pref) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        headers.set("WTOKEN", pref.getString("TOKEN", ""));
        headers.set("WLOCATION", WODApplication.getContext().getString(R.string.locationCode));
        return new HttpEntity<>(headers);
    }
}
