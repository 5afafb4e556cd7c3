/*
 * Turns an answer body into an ApiResponse and keeps the request id even when the body is not
 * JSON.
 */
package com.elmetia.response.parse;

import com.elmetia.callback.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the portal's answer, {"code": 0, "message": "...", "data": ...}; code 0 is success.
 */
public class JsonResponseParser {

	public ApiResponse parse(int requestId, String body) {
		try {
			JSONObject json = new JSONObject(body);
			int code = json.getInt("code");
			ApiResponse response = new ApiResponse(requestId, code == 0);
			response.setCode(code);
			response.setMessage(json.optString("message", null));
			Object data = json.opt("data");
			// A JSON null for data becomes Java null, the same as a missing key.
			response.setData(JSONObject.NULL.equals(data) ? null : data);
			return response;
		} catch (JSONException e) {
			ApiResponse response = new ApiResponse(requestId, false);
			response.setMessage("Unexpected answer: " + e.getMessage());
			return response;
		}
	}

}
