/*
 * Counts the user as logged in when the session token is non-empty; both null and "" mean logged
 * out.
 */
package com.elmetia.login;

import android.text.TextUtils;

import com.elmetia.session.UserSession;

public class LoginManager {

	public static boolean isLoggedIn() {
		return !TextUtils.isEmpty(UserSession.getInstance().getToken());
	}

}
