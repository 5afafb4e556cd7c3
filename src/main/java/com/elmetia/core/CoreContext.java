package com.elmetia.core;

import android.content.Context;

/**
 * The SDK's start: the game calls init once, before any call to ApiRequester.
 */
public class CoreContext {

	private static Context context;
	private static String appKey;
	private static String appSecret;

	/**
	 * Each call replaces all three values; before the first call the getters return null.
	 */
	public static void init(Context context, String appKey, String appSecret) {
		// Keeps the application context, which lives as long as the process, not an activity's.
		CoreContext.context = context.getApplicationContext();
		CoreContext.appKey = appKey;
		CoreContext.appSecret = appSecret;
	}

	public static Context getContext() {
		return context;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getAppSecret() {
		return appSecret;
	}

}
