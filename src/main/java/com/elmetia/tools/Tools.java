package com.elmetia.tools;

import java.util.LinkedHashMap;

public class Tools {

	/** Puts the value unless it is null. */
	public static void putParam(LinkedHashMap<String, Object> params,
			String key, Object value) {
		// Skipping null keeps the key out of the request, instead of it being sent as "null".
		if (value != null) {
			params.put(key, value);
		}
	}

}
