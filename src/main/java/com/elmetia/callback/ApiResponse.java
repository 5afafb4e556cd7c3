/*
 * Carries one call's outcome to the listener; success and the request id are fixed at
 * construction, while code, message and data are filled in afterwards.
 */
package com.elmetia.callback;

public class ApiResponse {

	private final int requestId;
	private final boolean success;
	/**
	 * Stays 0 unless set, so failures raised locally carry code 0.
	 */
	private int code;
	private String message;
	private Object data;

	public ApiResponse(boolean success) {
		this(0, success);
	}

	public ApiResponse(int requestId, boolean success) {
		this.requestId = requestId;
		this.success = success;
	}

	public int getRequestId() {
		return requestId;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** The answer's "data" value as org.json parsed it; null when absent. */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
