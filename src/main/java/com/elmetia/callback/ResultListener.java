package com.elmetia.callback;

/**
 * Handed in by the game: receives the answer to each call on the main thread.
 */
public interface ResultListener {

	/**
	 * Called at most once for each request sent through BaseApiClient.
	 */
	void onResult(ApiResponse response);

}
