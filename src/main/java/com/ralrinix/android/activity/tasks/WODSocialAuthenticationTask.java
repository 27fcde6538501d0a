/*
 * Logs in with a social id passed as the first String argument, using a GET. When the response
 * carries data, it stores the token, display name, user id and image URL in SharedPreferences.
 * Unlike most tasks here, it keeps no HTTP status: every exception is caught and printed.
 */
package com.ralrinix.android.activity.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralrinix.android.model.Response.WODLoginResponse;
import com.ralrinix.android.utils.WODServiceUtils;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class WODSocialAuthenticationTask extends AsyncTask<String, String, WODLoginResponse> {

	private SharedPreferences pref;
	
	/**
	 * Public, unlike the protected constructors of the other tasks, so it can be created outside
	 * this package.
	 */
	public WODSocialAuthenticationTask(SharedPreferences pref) {
		this.pref = pref;
	}

	@Override
	protected WODLoginResponse doInBackground(String... params) {

		WODLoginResponse wodLoginResponse = null;

		try {

			RestTemplate restTemplate = WODServiceUtils.getJacksonRestTemplate(); //Obtain REST Template

			// For example, execute("abc") requests ".../service/user/social_login?social_id=abc".
			String url = WODServiceUtils.getBaseUrl() + "service/user/social_login?social_id=" + params[0];

			ResponseEntity<WODLoginResponse> userResponse =
					restTemplate.exchange(url,
									HttpMethod.GET,
									WODServiceUtils.getHttpEntity(pref),
									WODLoginResponse.class); //GETRequest

			// A null body makes the data check below throw, and null is returned.
			wodLoginResponse = userResponse.getBody();

			//if we have a valid response
			if(wodLoginResponse.getData() != null) {

				//Store session and user details in shared preferences
				SharedPreferences.Editor edi = pref.edit();
				edi.putString("TOKEN", wodLoginResponse.getData().getToken());
				// String concatenation turns a null name part into the text "null". A first name
				// "Ana" with a null last name stores "Ana null".
				edi.putString("USERNAME",
                        wodLoginResponse.getData().getUser().getFirst_name() + " " + wodLoginResponse.getData().getUser().getLast_name());
				edi.putString("USERID", wodLoginResponse.getData().getUser().getUser_id());
				edi.putString("IMAGE_URL", wodLoginResponse.getData().getUser().getImage_url());

				// If a getter above throws before this point, nothing is written, but the
				// already-parsed response is still returned.
				edi.apply();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return wodLoginResponse;
	}
}
