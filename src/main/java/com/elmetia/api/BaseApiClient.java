package com.elmetia.api;

import android.content.Context;
import android.os.Handler;

import com.elmetia.callback.ApiResponse;
import com.elmetia.callback.ResultListener;
import com.elmetia.http.HttpRequest;

/**
 * Sends each request off the main thread and hands its answer to the
 * request's listener on the main thread; a failure arrives as a failed response.
 */
public abstract class BaseApiClient {

	protected void sendRequest(Context context, final HttpRequest request) {
		// Built on the caller's thread from the main looper, so answers reach listeners on the
		// main thread whichever thread sent the request.
		final Handler mainHandler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResponse response;
				try {
					response = request.getParser().parse(request.getRequestId(),
							request.execute());
				} catch (Exception e) {
					// Any exception, whether connection, HTTP status or parser, becomes a failed
					// response that keeps the request id.
					response = new ApiResponse(request.getRequestId(), false);
					response.setMessage(e.toString());
				}
				final ApiResponse answer = response;
				final ResultListener listener = request.getListener();
				// Without a listener, the answer is dropped.
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(answer);
						}
					});
				}
			}
		}, "elmetia-request").start();
	}

}
