/*
 * Carries an authentication response: the constructor keeps responseData as a JSON string, and
 * processData hands it to SocialManager for the login, register and error actions, while logout
 * passes no data and other actions are ignored.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

public class SocialLoginResponseEvent extends ResponseEvent {

	private String socialLoginJSON;

	SocialLoginResponseEvent(ResponseEvent resp) {

		try {
			// socialLoginJSON stays null when responseData is null, and the login, register and
			// error handlers then receive null.
			if(resp.responseData != null) {
				this.socialLoginJSON = resp.responseData.toString();
			}
			this.setName(resp.getName());
			this.setType(resp.getType());
			this.setAction(resp.getAction());
			this.responseData = resp.responseData;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for SocialLoginResponseEvent");

		switch (this.getAction().toLowerCase(Locale.ROOT).trim()) {
			case "login":
				SocialManager.getInstance(context).processUserLogin(this.socialLoginJSON);
				break;
			case "logout":
				SocialManager.getInstance(context).processUserLogout();
				break;
			case "register":
				SocialManager.getInstance(context).processUserRegister(this.socialLoginJSON);
				break;
			case "error":
				SocialManager.getInstance(context).processUserLoginError(this.socialLoginJSON);
				break;
		}
	}

}
