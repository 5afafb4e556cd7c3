package com.elmetia.session;

/**
 * The logged-in user's token, which the game stores from a login answer.
 */
public class UserSession {

	private static UserSession instance;

	private String token;

	private UserSession() {
	}

	/**
	 * synchronized so that two threads making the first call still get one instance.
	 */
	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
