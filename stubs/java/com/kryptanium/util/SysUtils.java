/*
 * Stand-in: a small working replacement for an outside utility library that
 * can't be had here. Only the members that the SDK calls.
 */
package com.kryptanium.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.UUID;

public class SysUtils {

	private static final String PREFS = "com.kryptanium.util";
	private static final String DEVICE_ID = "device_id";

	/** The app's label. */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** The app's version name, or null when the package manager has none. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getPacakgeName(Context context) {
		return context.getPackageName();
	}

	/** An id that stays the same for one install. */
	public static synchronized String generateDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(DEVICE_ID, id).apply();
		}
		return id;
	}

	/** The default locale's language as iOS names it: "en", "fr", "zh-Hans", "zh-Hant". */
	public static String iOSStyleLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if (!"zh".equals(language)) {
			return language;
		}
		String country = locale.getCountry();
		boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country)
				|| "HK".equals(country) || "MO".equals(country);
		return traditional ? "zh-Hant" : "zh-Hans";
	}

}
