package com.elmetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmetia.callback.ApiResponse;
import com.elmetia.callback.ResultListener;
import com.elmetia.core.CoreContext;
import com.elmetia.model.GameConfig;
import com.elmetia.session.UserSession;
import com.elmetia.standin.PortalStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Starts the portal stand-in and the SDK as a game does, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

	static final String APP_SECRET = "app-secret";

	PortalStandIn portal;
	ApiRequester requester;

	@Before
	public void startSdk() throws Exception {
		// A new portal for each test; assertNothingSent counts the calls made to it.
		portal = PortalStandIn.start();
		ApiPaths.baseUrl = portal.baseUrl();
		// These statics outlive a test, and tests change enabled, sessionSecret and the token, so
		// each one is reset here.
		GameConfig.enabled = true;
		GameConfig.gameId = 7;
		GameConfig.sessionSecret = null;
		UserSession.getInstance().setToken(null);
		CoreContext.init(RuntimeEnvironment.getApplication(), "app-key", APP_SECRET);
		requester = ApiRequester.getInstance();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** Records each answer that reaches the listener. */
	static class Answers implements ResultListener {
		final List<ApiResponse> responses = new ArrayList<ApiResponse>();

		@Override
		public void onResult(ApiResponse response) {
			responses.add(response);
		}
	}

	/** Makes the call and idles the main looper until its one answer has come, within ten seconds. */
	static ApiResponse answer(Consumer<ResultListener> call) throws InterruptedException {
		Answers answers = new Answers();
		call.accept(answers);
		// Polls every 5 ms and idles the main looper so the posted answer runs. After ten seconds
		// it gives up and the size check fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (answers.responses.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, answers.responses.size());
		return answers.responses.get(0);
	}

	/** Makes the call, checks that it succeeded at path with method, and returns the params the portal received. */
	static JSONObject sent(String path, String method, Consumer<ResultListener> call) throws Exception {
		ApiResponse response = answer(call);
		// The response's message is shown if the call failed.
		assertTrue(response.getMessage(), response.isSuccess());
		JSONObject received = (JSONObject) response.getData();
		// The portal is expected to echo path, method and params back as data.
		assertEquals("/" + path, received.getString("path"));
		assertEquals(method, received.getString("method"));
		return received.getJSONObject("params");
	}

}
