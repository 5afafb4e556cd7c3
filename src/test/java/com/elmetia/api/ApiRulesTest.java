/*
 * Checks the rules that hold before and around sending: refusals for a disabled portal, a missing
 * session or an unusable game id; how the signature is formed; how answers are parsed; and how an
 * unreachable portal is reported. A refused call must answer at once and leave the portal
 * untouched.
 */
package com.elmetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elmetia.callback.ApiResponse;
import com.elmetia.model.GameConfig;
import com.elmetia.model.UserProfile;
import com.elmetia.response.parse.JsonResponseParser;
import com.elmetia.session.UserSession;
import com.elmetia.standin.PortalStandIn;
import com.kryptanium.util.HashUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

public class ApiRulesTest extends PortalTestBase {

	/** The refusal came at once, before anything could be sent. */
	private static void assertRefused(Answers answers, int code, String message) {
		// No looper is idled before this check, so only an answer delivered on the calling thread
		// is counted; an answer posted to the main looper would leave the list empty.
		assertEquals(1, answers.responses.size());
		ApiResponse refusal = answers.responses.get(0);
		assertFalse(refusal.isSuccess());
		assertEquals(code, refusal.getCode());
		assertEquals(message, refusal.getMessage());
	}

	/** A call made after the refused ones is the first that the portal sees. */
	private void assertNothingSent() throws Exception {
		// Re-enabling first keeps the probe call itself from being refused; a count of 1 then
		// shows that nothing earlier reached the portal.
		GameConfig.enabled = true;
		sent(ApiPaths.GAME_DETAIL, "GET", l -> requester.fetchGameDetail("7", l));
		assertEquals(1, portal.received());
	}

	@Test
	public void disabledPortalRefusesWithoutSending() throws Exception {
		GameConfig.enabled = false;
		Answers answers = new Answers();
		requester.fetchPostList(7, 1, "default", 1, 20, 0, answers);
		assertRefused(answers, 0, "ElmeTia is disabled on portal side");
		assertNothingSent();
	}

	@Test
	public void callForLoggedInUsersNeedsSessionToken() throws Exception {
		Answers answers = new Answers();
		// A token passed as an argument does not count; with no session token set, the call is
		// refused.
		requester.submitScore("7", "token-passed", "board", "100", answers);
		assertRefused(answers, 11101, "Need Login");
		assertNothingSent();
	}

	@Test
	public void gameTokenNeedsGameId() throws Exception {
		UserSession.getInstance().setToken("session-token");
		// Both "0" and "" count as no game id; the refusal has no message and the request id
		// 80402.
		for (String gameId : Arrays.asList("0", "")) {
			Answers answers = new Answers();
			requester.fetchGameToken(gameId, "123", null, answers);
			assertRefused(answers, 0, null);
			assertEquals(80402, answers.responses.get(0).getRequestId());
		}
		assertNothingSent();
	}

	/**
	 * Rebuilds the signature from the sorted keys, minus signature and any left-out keys, each
	 * written as key%3Dvalue and joined by %26, then prefixed with the app secret and hashed. For
	 * {b=2, a=1} the hashed text is "app-secret" + "a%3D1%26b%3D2".
	 */
	private static String expectedSignature(JSONObject params, String... leftOut) throws Exception {
		TreeSet<String> keys = new TreeSet<String>();
		for (Iterator<String> it = params.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		keys.remove("signature");
		keys.removeAll(Arrays.asList(leftOut));
		StringBuilder pairs = new StringBuilder();
		for (String key : keys) {
			pairs.append(pairs.length() == 0 ? "" : "%26").append(key).append("%3D").append(params.getString(key));
		}
		return HashUtil.hash(APP_SECRET + pairs);
	}

	@Test
	public void signatureCoversSortedParamsButSecretAndFiles() throws Exception {
		UserSession.getInstance().setToken("session-token");
		GameConfig.sessionSecret = "session-secret";
		ArrayList<byte[]> images = new ArrayList<byte[]>(Arrays.asList(new byte[3], new byte[5]));
		JSONObject params = sent(ApiPaths.PUBLISH_TOPIC, "POST",
				l -> requester.publishTopic("hello", 1, images, 7, "null", l));
		// The session secret is sent as s_s but kept out of the signature, like the image parts.
		assertEquals("session-secret", params.getString("s_s"));
		assertEquals("session-token", params.getString("user_token"));
		assertEquals(expectedSignature(params, "s_s", "images0", "images1"), params.getString("signature"));

		UserProfile user = new UserProfile();
		user.userToken = "";
		params = sent(ApiPaths.UPDATE_PROFILE, "POST",
				l -> requester.updateProfile("7", user, null, new byte[4], l));
		// An empty userToken on the profile falls back to the session token.
		assertEquals("session-token", params.getString("user_token"));
		assertEquals(expectedSignature(params, "s_s", "headdata"), params.getString("signature"));

		// A null token argument falls back to the session token too.
		params = sent(ApiPaths.FOLLOW_USER, "POST", l -> requester.followUser("7", null, "42", l));
		assertEquals("session-token", params.getString("user_token"));
	}

	@Test
	public void parserReadsCodeMessageAndData() throws Exception {
		JsonResponseParser parser = new JsonResponseParser();
		ApiResponse ok = parser.parse(5, "{\"code\":0,\"message\":\"ok\",\"data\":{\"rank\":3}}");
		assertTrue(ok.isSuccess());
		assertEquals(5, ok.getRequestId());
		assertEquals(3, ((JSONObject) ok.getData()).getInt("rank"));

		// Any nonzero code means failure; a missing data key reads as null.
		ApiResponse refused = parser.parse(5, "{\"code\":20001,\"message\":\"bad token\"}");
		assertFalse(refused.isSuccess());
		assertEquals(20001, refused.getCode());
		assertEquals("bad token", refused.getMessage());
		assertNull(refused.getData());

		// A body that is not JSON still yields a failed response that keeps the request id.
		ApiResponse broken = parser.parse(5, "<html>502</html>");
		assertFalse(broken.isSuccess());
		assertEquals(5, broken.getRequestId());
		assertNotNull(broken.getMessage());
	}

	@Test
	public void unreachablePortalAnswersWithFailure() throws Exception {
		PortalStandIn closed = PortalStandIn.start();
		ApiPaths.baseUrl = closed.baseUrl();
		// Stopping the portal at once leaves an address with nothing listening, so the connection
		// fails and the failure comes back as a response, not an exception.
		closed.stop();
		ApiResponse response = answer(l -> requester.fetchGameDetail("7", l));
		assertFalse(response.isSuccess());
		assertEquals(90114, response.getRequestId());
		assertNotNull(response.getMessage());
	}

}
