/*
 * Drives each ApiRequester call against the test portal through sent. sent waits for the answer,
 * checks the path and method, and returns the params as the portal received them: plain values as
 * strings and file parts as their byte count. Setup leaves no session token, so any test that
 * makes a call for a logged-in user first sets one with logIn, and the order of steps inside a
 * test matters.
 */
package com.elmetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.elmetia.core.SdkBuildInfo;
import com.elmetia.model.UserProfile;
import com.elmetia.session.UserSession;
import com.kryptanium.util.HashUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** One test a job: each call reaches the portal at its path, with its method and params, and its answer comes back. */
public class ApiJobsTest extends PortalTestBase {

	/**
	 * Puts a token in the session as a login answer would; without it, calls for logged-in users
	 * are refused with "Need Login".
	 */
	private void logIn() {
		UserSession.getInstance().setToken("session-token");
	}

	@Test
	public void appStart() throws Exception {
		JSONObject params = sent(ApiPaths.APP_INIT, "GET", l -> requester.requestAppInit("game-key", "third-key", l));
		assertEquals("game-key", params.getString("app_key"));
		assertEquals("third-key", params.getString("thirdparty_app_key"));
		// The version code comes from SdkBuildInfo, so changing it there changes what is sent.
		assertEquals(String.valueOf(SdkBuildInfo.getVersionCode()), params.getString("sdk_versioncode"));
		params = sent(ApiPaths.APP_VERSION, "GET", l -> requester.fetchAppVersion("game-key", "2.1", "store", l));
		assertEquals("2.1", params.getString("app_version"));
		assertEquals("store", params.getString("channel_id"));
	}

	@Test
	public void accounts() throws Exception {
		JSONObject params = sent(ApiPaths.LOGIN_BY_USERNAME, "POST", l -> requester.loginByUsername("ann", "pass1", "7", l));
		assertEquals("ann", params.getString("username"));
		// The password is sent hashed with HashUtil.hash rather than as typed.
		assertEquals(HashUtil.hash("pass1"), params.getString("password"));
		logIn();
		// logIn must come first because this call needs a session; the test checks only the new
		// password, hashed.
		params = sent(ApiPaths.CHANGE_PASSWORD, "POST", l -> requester.changePassword("7", "pass1", "pass2", null, l));
		assertEquals(HashUtil.hash("pass2"), params.getString("newpassword"));
	}

	@Test
	public void profileAndUsers() throws Exception {
		logIn();
		UserProfile user = new UserProfile();
		user.email = "ann@example.org";
		JSONObject params = sent(ApiPaths.UPDATE_PROFILE, "POST", l -> requester.updateProfile("7", user, "pass3", new byte[6], l));
		// The portal reports a file part by its byte count, so the six-byte array arrives as 6.
		assertEquals(6, params.getInt("headdata"));
		assertEquals("ann@example.org", params.getString("email"));
		// City was left null on the profile, so no city param is sent at all.
		assertFalse(params.has("city"));
		assertEquals(HashUtil.hash("pass3"), params.getString("password"));
		// Values arrive as text whether they were passed as an int or a String.
		params = sent(ApiPaths.USER_INFO, "GET", l -> requester.fetchUserInfo(7, "42", l));
		assertEquals("42", params.getString("user_id"));
	}

	@Test
	public void forumReading() throws Exception {
		JSONObject params = sent(ApiPaths.POST_LIST, "GET", l -> requester.fetchPostList(7, 2, "store", 1, 20, 99, l));
		assertEquals("2", params.getString("category"));
		assertEquals("20", params.getString("pagesize"));
		logIn();
		params = sent(ApiPaths.USER_TOPICS, "GET", l -> requester.fetchUserTopics("7", "42", 1, 20, 0, 0, 99, null, l));
		assertEquals("session-token", params.getString("user_token"));
		// This call carries the session token but no signature.
		assertFalse(params.has("signature"));
	}

	@Test
	public void forumPosting() throws Exception {
		logIn();
		ArrayList<byte[]> images = new ArrayList<byte[]>(Arrays.asList(new byte[3], new byte[5]));
		// The non-ASCII content checks that text survives the multipart body as UTF-8.
		JSONObject params = sent(ApiPaths.PUBLISH_REPLY, "POST", l -> requester.publishReply(7, "héllo", images, 11, null, l));
		assertEquals("héllo", params.getString("content"));
		// List images go out as images0 and images1 in list order, here with sizes 3 and 5.
		assertEquals(3, params.getInt("images0"));
		assertEquals(5, params.getInt("images1"));
		params = sent(ApiPaths.VOTE_TOPIC, "POST", l -> requester.voteTopic(7, "11", 1, null, l));
		assertEquals("1", params.getString("action"));
	}

	@Test
	public void games() throws Exception {
		logIn();
		JSONObject params = sent(ApiPaths.GAME_TOKEN, "GET", l -> requester.fetchGameToken("9", "123", null, l));
		// game_id is the value passed in, not GameConfig.gameId, which setup sets to 7.
		assertEquals("9", params.getString("game_id"));
		assertEquals("session-token", params.getString("user_token"));
		params = sent(ApiPaths.CHANNEL_GAMES, "GET", l -> requester.fetchChannelGames("7", null, "store", "ios", 1, l));
		// Though "ios" is passed, the portal must receive "android".
		assertEquals("android", params.getString("platform"));
	}

	@Test
	public void portalMessages() throws Exception {
		JSONObject params = sent(ApiPaths.MESSAGE_COUNT, "GET", l -> requester.fetchMessageCount(7, "store", l));
		assertEquals("store", params.getString("channel_id"));
		// ApiPaths has no constant for this path, so the test writes it out.
		params = sent("game/message/promotion", "POST", l -> requester.fetchPromotionMessage("m1", l));
		assertEquals("m1", params.getString("msg_id"));
	}

	@Test
	public void chat() throws Exception {
		// There is no logIn here because device registration needs no session.
		JSONObject params = sent(ApiPaths.REGISTER_DEVICE, "POST", l -> requester.registerDevice("udid", "dev", "7", null, l));
		assertEquals("udid", params.getString("open_udid"));
		params = sent(ApiPaths.CHAT_MESSAGES, "GET", l -> requester.fetchChatMessages("udid", "dev", "7", 5, 20, null, l));
		assertEquals("5", params.getString("last_msg_id"));
	}

	@Test
	public void leaderboards() throws Exception {
		logIn();
		JSONObject params = sent(ApiPaths.SUBMIT_SCORE, "POST", l -> requester.submitScore("7", null, "board", "100", l));
		assertEquals("100", params.getString("scores"));
		params = sent(ApiPaths.LEADERBOARD, "GET", l -> requester.fetchLeaderboard("7", null, "42", "board", null, "0", "10", l));
		assertEquals("board", params.getString("leaderboard_id"));
		// A null leaderboard type is left out rather than sent.
		assertFalse(params.has("type"));
	}

	@Test
	public void friends() throws Exception {
		logIn();
		JSONObject params = sent(ApiPaths.FOLLOW_USER, "POST", l -> requester.followUser("7", null, "42", l));
		assertEquals("42", params.getString("target_user_id"));
		// The unfollow goes out as a GET and carries both user ids.
		params = sent(ApiPaths.UNFOLLOW_USER, "GET", l -> requester.unfollowUser(7, null, "41", "42", l));
		assertEquals("41", params.getString("source_user_id"));
	}

	@Test
	public void reset() {
		assertSame(requester, ApiRequester.getInstance());
		// After clearInstance, getInstance must build a new requester.
		requester.clearInstance();
		assertNotSame(requester, ApiRequester.getInstance());
	}

}
