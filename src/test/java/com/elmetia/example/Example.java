package com.elmetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmetia.api.ApiPaths;
import com.elmetia.api.ApiRequester;
import com.elmetia.callback.ApiResponse;
import com.elmetia.callback.ResultListener;
import com.elmetia.core.CoreContext;
import com.elmetia.model.GameConfig;
import com.elmetia.session.UserSession;
import com.elmetia.standin.PortalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Plays a game's part against the portal stand-in: mvn -B -ntp test -Dtest=Example
 * Prints each answer's success, code and data.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private int pending;

	private ResultListener printer(final String call) {
		// Counted before the call is sent; the listener counts it down on the main looper.
		pending++;
		return new ResultListener() {
			@Override
			public void onResult(ApiResponse response) {
				pending--;
				System.out.println(call + ": success=" + response.isSuccess()
						+ " code=" + response.getCode() + " data=" + response.getData());
			}
		};
	}

	// a game's main loop runs the main looper; here it is idled until the answers are in
	private void waitForAnswers() throws InterruptedException {
		// At most 2000 rounds of 5 ms, about ten seconds, after which it goes on even with answers
		// still missing.
		for (int i = 0; pending > 0 && i < 2000; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void run() throws Exception {
		PortalStandIn portal = PortalStandIn.start();
		ApiPaths.baseUrl = portal.baseUrl();
		CoreContext.init(RuntimeEnvironment.getApplication(), "demo-key", "demo-secret");
		GameConfig.gameId = 7;
		ApiRequester api = ApiRequester.getInstance();

		api.requestAppInit("demo-key", null, printer("requestAppInit"));
		api.loginByUsername("ann", "secret", "7", printer("loginByUsername"));
		waitForAnswers();

		// a real portal's login answer carries the user's token; the game keeps it
		UserSession.getInstance().setToken("token-of-ann");
		ArrayList<byte[]> images = new ArrayList<byte[]>();
		images.add(new byte[] { 1, 2, 3 });
		// A single byte[] image makes this POST multipart.
		api.publishTopic("First post", 1, images, 7, null, printer("publishTopic"));
		api.submitScore("7", null, "weekly", "1200", printer("submitScore"));
		// Sent right after submitScore on its own thread, so the order in which the portal sees
		// the two is not fixed.
		api.fetchLeaderboard("7", null, null, "weekly", null, "0", "10", printer("fetchLeaderboard"));
		waitForAnswers();
		portal.stop();
	}

}
