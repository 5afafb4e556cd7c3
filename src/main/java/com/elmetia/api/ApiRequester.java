/*
 * Builds and dispatches the client's HTTP calls to the backend. Each endpoint method starts from a
 * fresh map of app, device and locale fields, adds its own fields, and may sign them. It then
 * wraps the map in an HttpRequest, attaches an integer code, a JsonResponseParser and the listener
 * through send, and hands the request to the base client. A single shared instance is created
 * lazily and dropped by clearInstance. Every endpoint except fetchAppVersion first passes
 * checkEnabled, and user-bound ones also pass checkLoggedIn. A failed check reports to the
 * listener at once, and no request is built.
 */
package com.elmetia.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.kryptanium.util.HashUtil;
import com.kryptanium.util.SysUtils;
import com.elmetia.callback.ApiResponse;
import com.elmetia.callback.Resettable;
import com.elmetia.callback.ResultListener;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.CoreContext;
import com.elmetia.core.SdkBuildInfo;
import com.elmetia.http.HttpRequest;
import com.elmetia.login.LoginManager;
import com.elmetia.model.GameConfig;
import com.elmetia.model.UserProfile;
import com.elmetia.response.parse.JsonResponseParser;
import com.elmetia.session.UserSession;
import com.elmetia.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Singleton facade over BaseApiClient. It implements Resettable so that clearInstance can drop the
 * shared instance and let the next getInstance build a new one.
 */
public class ApiRequester extends BaseApiClient implements Resettable {

	/**
	 * Shared instance. It is null until the first getInstance call and null again after
	 * clearInstance.
	 */
	private static ApiRequester instance;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private ApiRequester() {
	}

	/**
	 * Supplies the application context from CoreContext, so endpoint methods never pass one
	 * themselves. Every endpoint method ends with this call, after send has configured the
	 * request.
	 */
	protected void sendRequest(HttpRequest httpConnInfo) {

		super.sendRequest(CoreContext.getContext(), httpConnInfo);

	}

	/**
	 * Builds the singleton on first use. After clearInstance the next call builds a fresh object,
	 * while callers that kept the old reference go on using the old one.
	 */
	public static ApiRequester getInstance() {
		if (instance == null) {
			instance = new ApiRequester();
		}
		return instance;
	}

	@Override
	public void clearInstance() {
		// Only the static reference is cleared here; no request already handed to sendRequest is
		// touched.
		instance = null;
	}

	/**
	 * Gate for every endpoint except fetchAppVersion. When GameConfig reports the feature as off,
	 * a failed ApiResponse with a fixed message goes to the listener at once on the calling
	 * thread. The false result tells the caller to build nothing. With a null listener the result
	 * is still false, just without a callback.
	 */
	private static final boolean checkEnabled(ResultListener listener) {
		boolean allowed = GameConfig.isEnabled();
		if (!allowed) {
			if (null != listener) {
				ApiResponse resp = new ApiResponse(false);
				resp.setMessage("ElmeTia is disabled on portal side");
				listener.onResult(resp);
			}
		}
		return allowed;
	}

	/**
	 * Returns a new map on each call, so endpoint methods may add and overwrite keys without
	 * affecting other requests. LinkedHashMap keeps insertion order, and a later put on an
	 * existing key replaces the value but keeps the key's first position.
	 */
	private static final LinkedHashMap<String, Object> buildCommonParams() {
		Context ctx = CoreContext.getContext();
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// we need appkey and gameid as params
		params.put("app_key", CoreContext.getAppKey());
		// game_id is skipped while GameConfig.gameId is 0. For example, 0 leaves the key out and
		// 42 puts "42". Most endpoint methods then put their own game_id, replacing or adding it.
		if (GameConfig.gameId != 0) {
			params.put("game_id", GameConfig.gameId + "");
		}

		// The session secret is included only when non-empty. signParams drops it from the hashed
		// text, so it travels with the request without being part of the signature.
		if (!TextUtils.isEmpty(GameConfig.sessionSecret)) {
			params.put("s_s", GameConfig.sessionSecret);
		}

		// channel_id, platform and device_id set here are replaced by methods that take their own
		// values, such as fetchPostList, fetchMessageList and loginByDevice.
		params.put("channel_id", ChannelConfig.channelId);
		params.put("os", "android");
		params.put("platform", "android");
		params.put("os_version", Build.VERSION.RELEASE);
		params.put("app_name", SysUtils.getAppName(ctx));
		params.put("app_version", SysUtils.getVersionName(ctx));
		params.put("package_name", SysUtils.getPacakgeName(ctx));
		// The device id is generated from the application context on every call, so each request
		// reads it afresh rather than caching it here.
		params.put("device_id", SysUtils.generateDeviceId(CoreContext
				.getContext()));
		params.put("sdk_versioncode", SdkBuildInfo.getVersionCode() + "");
		params.put("sdk_version", SdkBuildInfo.getVersionName());
		// Language and country are read from the current default settings on every call, so a
		// locale change shows up in the next request.
		params.put("language", SysUtils.iOSStyleLanguage());
		params.put("country", Locale.getDefault().getCountry());
		return params;
	}

	/**
	 * Second gate for user-bound calls. It runs after checkEnabled through &&, so when the feature
	 * is off the listener gets only the disabled message, never this one. With no user logged in,
	 * the listener receives a failed response with code 11101 and the caller builds no request.
	 */
	private boolean checkLoggedIn(ResultListener listener) {
		boolean isLoggedIn = LoginManager.isLoggedIn();
		if (!isLoggedIn) {
			if (null != listener) {
				ApiResponse response = new ApiResponse(false);
				response.setCode(11101);
				response.setMessage("Need Login");
				listener.onResult(response);
			}
		}
		return isLoggedIn;
	}

	// Hashes the app secret followed by the sorted, encoded key=value pairs;
	// the session secret and binary upload fields are left out.
	private static final String signParams(LinkedHashMap<String, Object> params) {
		// The keys are copied into a TreeSet, so the signed text follows natural String order, not
		// the map's insertion order. Removing keys from this copy leaves params unchanged, so the
		// excluded fields are still sent.
		String secret = CoreContext.getAppSecret();
		ArrayList<String> keyList = new ArrayList<String>();
		Set<String> keys = new TreeSet<String>(params.keySet());
		if (keys.contains("s_s")) {
			keys.remove("s_s");
		}
		// Image keys are removed as images0, images1 and so on, and the loop stops at the first
		// missing index. publishTopic and publishReply number them from 0 with no gaps, so all of
		// them are removed. For three images, the keys images0, images1 and images2 go, and the
		// check for images3 ends the loop.
		for (int i = 0; params.containsKey("images" + i); i++) {
			keys.remove("images" + i);
		}
		// headdata holds raw bytes from updateProfile and, like the images, is kept out of the
		// signed text.
		keys.remove("headdata");
		String signature = "";
		boolean first = true;
		// Each pair is written as key%3Dvalue, and pairs are joined by %26, the percent-encoded
		// forms of = and &. Values become text through string concatenation, so Integer 7 and
		// String "7" sign the same, and a null value signs as "null". Example: {app_key=k, s_s=x,
		// game_id=7, content=hi} gives "app_key%3Dk%26content%3Dhi%26game_id%3D7".
		for (String key : keys) {
			signature += ((first ? "" : "%26") + key + "%3D" + params.get(key));
			first = false;
		}
		// The app secret is prepended with no separator and the whole string is hashed. Callers
		// add the result under "signature" only after this call; if it were present earlier, the
		// signature key would itself be among the sorted keys.
		return HashUtil.hash(secret + signature);
	}

	/**
	 * Falls back to the session token when the argument is null, empty, or the literal text "null"
	 * in any letter case, so "NULL" also falls back. Any other value, including whitespace, is
	 * returned unchanged.
	 */
	private static final String resolveUserToken(String token) {
		if (TextUtils.isEmpty(token) || "null".equalsIgnoreCase(token)) {
			return UserSession.getInstance().getToken();
		}
		return token;
	}

	/**
	 * Unsigned query request. The appKey argument replaces the app_key that buildCommonParams took
	 * from CoreContext. thirdparty_app_key is added only when non-empty, so a null or "" argument
	 * leaves the key out entirely.
	 */
	public final void requestAppInit(String appKey, String thirdpartyAppKey,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			if (!TextUtils.isEmpty(thirdpartyAppKey)) {
				params.put("thirdparty_app_key", thirdpartyAppKey);
			}
			params.put("app_key", appKey);
			// Puts the same text buildCommonParams already stored under this key, so the map's
			// content and order stay as they were.
			params.put("sdk_versioncode", SdkBuildInfo.getVersionCode() + "");
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.APP_INIT));
			connInfo.setQueryParams(params);
			// Every endpoint keeps this order: send attaches an integer code, a new
			// JsonResponseParser and the listener, and only afterwards does sendRequest dispatch
			// the request.
			connInfo.send(80105, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Unsigned query request that needs no login. The gameId, channelId and platform put here
	 * replace the common values, so the caller's gameId is sent even when GameConfig.gameId
	 * differs. Sorting is fixed to "0" for both sortby and sorttype, while fetchTopicReplies takes
	 * them from its caller.
	 */
	public final void fetchPostList(int gameId, int topicType, String channelId,
			int pageindex, int pagesize, long update_time, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("category", topicType + "");
			params.put("game_id", gameId + "");
			params.put("pagesize", pagesize + "");
			params.put("sorttype", "0");
			params.put("sortby", "0");
			params.put("pageindex", pageindex + "");
			params.put("time", update_time + "");
			params.put("platform", "android");
			params.put("channel_id", channelId);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.POST_LIST));
			connInfo.setQueryParams(params);
			connInfo.send(80101, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Unsigned query for one topic's replies. All numeric arguments are converted to decimal
	 * strings before they go into the map.
	 */
	public final void fetchTopicReplies(int gameId, long topicId,
			int pageIndex, int pageSize, int sortBy, int sortType,
			long update_time, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId + "");
			params.put("time", update_time + "");
			params.put("topic_id", topicId + "");
			params.put("pageindex", pageIndex + "");
			params.put("pagesize", pageSize + "");
			params.put("sortby", String.valueOf(sortBy));
			params.put("sorttype", String.valueOf(sortType));
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.TOPIC_REPLIES));
			connInfo.setQueryParams(params);
			connInfo.send(80111,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Unsigned lookup needing no login. userId goes in as given, and LinkedHashMap accepts a null
	 * value under the key.
	 */
	public final void fetchUserInfo(int gameId, String userId,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("user_id", userId);
			params.put("game_id", gameId + "");
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.USER_INFO));
			connInfo.setQueryParams(params);
			connInfo.send(80307, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed request that requires login. gameId and topicType go in as Integer objects rather
	 * than strings, which signs the same because signParams concatenates values as text. Images go
	 * in under images0 to imagesN-1 as byte arrays. signParams leaves them out of the hash, but
	 * they stay in the post parameters.
	 */
	public final void publishTopic(String content, int topicType,
			ArrayList<byte[]> images, int gameId, String userToken,
			ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("category", topicType);
			params.put("content", content);
			if (images != null) {
				for (int i = 0; i < images.size(); i++) {
					params.put("images" + i, images.get(i));
				}
			}
			// user_token is added before signing, so the token is covered by the signature.
			params.put("user_token", resolveUserToken(userToken));
			// Signing comes after every field is in the map; a field added after this line would
			// be sent but left out of the hash.
			String signature = signParams(params);
			params.put("signature", signature);

			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.PUBLISH_TOPIC));
			// This method calls setPost(true) before setPostParams, as do publishReply,
			// updateNickname, updateProfile, markMessageRead and markMessagesRead; the other
			// post-parameter methods call only setPostParams.
			connInfo.setPost(true);
			connInfo.setPostParams(params);
			connInfo.send(80102, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Same flow as publishTopic but for a reply. user_token is put before the images here, which
	 * does not change the signature because signParams sorts the keys.
	 */
	public final void publishReply(int gameId, String content,
			ArrayList<byte[]> images, long topicId, String userToken,
			ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("content", content);
			params.put("topic_id", topicId);
			params.put("user_token", resolveUserToken(userToken));
			if (images != null) {
				for (int i = 0; i < images.size(); i++) {
					params.put("images" + i, images.get(i));
				}
			}
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.PUBLISH_REPLY));
			connInfo.setPost(true);
			connInfo.setPostParams(params);
			connInfo.send(80112, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed request that requires login. The content field is a fixed text rather than caller
	 * input. typeId and type go in as Integer objects, while gameId is converted to a string.
	 */
	public final void submitReport(int gameId, int typeId, int type,
			String userToken, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId + "");
			params.put("content", "from yoping android sdk");
			params.put("type_id", typeId);
			params.put("type", type);
			params.put("user_token", resolveUserToken(userToken));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.REPORT));
			connInfo.setPostParams(params);
			connInfo.send(80401, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Both gates run first. Then a gameId that is null, empty or exactly "0" is rejected before
	 * anything is built: the listener gets a failed ApiResponse built from 80402, the code the
	 * real request passes to send, and nothing is sent. "12" proceeds, and so does "00", since
	 * only the exact text "0" is rejected.
	 */
	public final void fetchGameToken(String gameId, String time,
			String userToken, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			if (TextUtils.isEmpty(gameId) || "0".equals(gameId)) {
				if (null != listener) {
					listener.onResult(new ApiResponse(80402,
							false));
				}
				return;
			}
			// Unlike the other methods, the common fields go to the HttpRequest first and the rest
			// are added through addParam. Signing then reads the parameters back with getParams,
			// so every addParam must come before that call.
			LinkedHashMap<String, Object> params = buildCommonParams();
			HttpRequest httpConnInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.GAME_TOKEN));
			httpConnInfo.setQueryParams(params);
			// The session secret is added again when present, under the same key buildCommonParams
			// already used; signParams excludes s_s either way.
			if (!TextUtils.isEmpty(GameConfig.sessionSecret)) {
				httpConnInfo.addParam("s_s",
						GameConfig.sessionSecret);
			}
			httpConnInfo.addParam("game_id", gameId);
			httpConnInfo.addParam("time", time);
			httpConnInfo.addParam("user_token",
					resolveUserToken(userToken));
			// Signs whatever getParams returns at this point. signature is added afterwards, so it
			// is not part of its own hash.
			String sign = signParams(httpConnInfo.getParams());
			httpConnInfo.addParam("signature", sign);
			httpConnInfo.send(80402, new JsonResponseParser(),
					listener);
			sendRequest(httpConnInfo);
		}
	}

	/**
	 * Signed request that requires login. replyId and action go in as Integer objects and topicId
	 * as a Long.
	 */
	public final void voteReply(int gameId, int replyId, long topicId,
			int action, String userToken, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("reply_id", replyId);
			params.put("topic_id", topicId);
			params.put("action", action);
			params.put("user_token", resolveUserToken(userToken));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(
					ApiPaths.VOTE_REPLY));
			connInfo.setPostParams(params);
			connInfo.send(80114, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed request that requires login. topicId arrives as a String here, while voteReply takes
	 * a long; both sign the same text for the same digits.
	 */
	public final void voteTopic(int gameId, String topicId, int action,
			String userToken, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId + "");
			params.put("topic_id", topicId);
			params.put("action", action);
			params.put("user_token", resolveUserToken(userToken));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.VOTE_TOPIC));
			connInfo.setPostParams(params);
			connInfo.send(80115, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed request that requires login. topicId is stored as an Integer, and gameId is converted
	 * to a string first.
	 */
	public final void followTopic(int gameId, int topicId, String userToken,
			ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId + "");
			params.put("topic_id", topicId);
			params.put("user_token", resolveUserToken(userToken));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.FOLLOW_TOPIC));
			connInfo.setPostParams(params);
			connInfo.send(80113, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Sends reply_id in addition to topic_id, and passes the same code 80113 to send as
	 * followTopic.
	 */
	public final void unfollowTopic(int gameId, long topicId, int replyId,
			String userToken, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("topic_id", topicId);
			params.put("reply_id", replyId);
			params.put("user_token", resolveUserToken(userToken));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.UNFOLLOW_TOPIC));
			connInfo.setPostParams(params);
			connInfo.send(80113, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed but sent as query parameters, and without a login check. keyword is signed as given,
	 * so a null keyword is hashed as the text "null".
	 */
	public final void searchTopics(int gameId, int category, String keyword,
			int pageIndex, int pageSize, long update_time, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId + "");
			params.put("category", category + "");
			params.put("pageindex", String.valueOf(pageIndex));
			params.put("pagesize", String.valueOf(pageSize));
			params.put("time", update_time + "");
			params.put("keyword", keyword);
			String signature = signParams(params);
			params.put("signature", signature);

			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.SEARCH_TOPICS));
			connInfo.setQueryParams(params);
			connInfo.send(80104, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * No login check, yet user_token is still sent. It falls back to the session token when the
	 * argument is empty or "null".
	 */
	public final void fetchUserTopics(String gameId, String userId,
			int pageIndex, int pageSize, int sortBy, int sortType,
			long update_time, String userToken, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("time", update_time + "");
			params.put("game_id", gameId);
			params.put("user_id", userId);
			params.put("pageindex", String.valueOf(pageIndex));
			params.put("pagesize", String.valueOf(pageSize));
			params.put("sortby", String.valueOf(sortBy));
			params.put("sorttype", String.valueOf(sortType));
			params.put("user_token", resolveUserToken(userToken));

			// the parameters are sent without a signature
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.USER_TOPICS));
			connInfo.setQueryParams(params);
			connInfo.send(80106,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}

	}

	/**
	 * Signed request with no login check. The four caller values go in unchanged, so the SNS
	 * identity in the signature is exactly what the caller passed.
	 */
	public final void bindSnsAccount(String gameId, String nickname,
			String snsUserId, String snstype, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("sns_user_id", snsUserId);
			params.put("nickname", nickname);
			params.put("snstype", snstype);

			String signature = signParams(params);
			params.put("signature", signature);

			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.BIND_SNS));
			connInfo.setPostParams(params);
			connInfo.send(80313, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Unsigned query. The caller's channelId replaces the common one, and the int userId is
	 * converted to its decimal text.
	 */
	public final void fetchUserList(int userId, int gameId, String channelId,
			int pageIndex, int pageSize, int sortBy, int sortType,
			long update_time, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("time", update_time + "");
			params.put("user_id", userId + "");
			params.put("game_id", gameId + "");
			params.put("channel_id", channelId);
			params.put("pageindex", String.valueOf(pageIndex));
			params.put("pagesize", String.valueOf(pageSize));
			params.put("sortby", String.valueOf(sortBy));
			params.put("sorttype", String.valueOf(sortType));

			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.USER_LIST));
			connInfo.setQueryParams(params);
			connInfo.send(80305,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}

	}

	/**
	 * Requires login and dereferences profile, so a null profile throws a NullPointerException
	 * after both gates pass. game_id comes from GameConfig.gameId, not from an argument, and
	 * user_token comes from profile.userToken with the usual session fallback.
	 */
	public final void updateNickname(UserProfile profile,
			ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			Tools.putParam(params, "nickname",
					profile.nickname);
			Tools.putParam(params, "game_id",
					GameConfig.gameId);
			Tools.putParam(params, "user_token",
					resolveUserToken(profile.userToken));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.UPDATE_NICKNAME));
			connInfo.setPost(true);
			connInfo.setPostParams(params);
			connInfo.send(80308,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Collects the profile fields through Tools.putParam, signs them and posts them. It passes
	 * code 80308 to send, as updateNickname does. The user argument is dereferenced, so it must
	 * not be null.
	 */
	public final void updateProfile(String gameId, UserProfile user,
			String password, byte[] headData, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			Tools.putParam(params, "city", user.city);
			Tools.putParam(params, "email",
					user.email);
			Tools.putParam(params, "gender", user.gender);
			Tools.putParam(params, "user_token",
					resolveUserToken(user.userToken));
			Tools.putParam(params, "email", user.email);

			// The password is hashed before it is stored and is added only when non-empty. A null
			// or empty password leaves the field out of both the request and the signature.
			if (!TextUtils.isEmpty(password)) {
				params.put("password", HashUtil.hash(password));
			}
			Tools.putParam(params, "game_id", gameId);
			// headdata carries raw bytes and is one of the keys signParams skips, so its content
			// does not affect the hash.
			Tools.putParam(params, "headdata", headData);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.UPDATE_PROFILE));
			connInfo.setPost(true);
			connInfo.setPostParams(params);
			connInfo.send(80308,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed request that requires login. Both passwords are hashed on the client before they go
	 * into the map, so only the hashes are signed and posted.
	 */
	public final void changePassword(String gameId, String password,
			String newpassword, String user_token, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("password",
					HashUtil.hash(password));
			params.put("newpassword",
					HashUtil.hash(newpassword));
			params.put("user_token", resolveUserToken(user_token));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.CHANGE_PASSWORD));
			connInfo.setPostParams(params);
			connInfo.send(80313,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Counterpart of bindSnsAccount without the nickname. It passes 80313 to send, the same code
	 * as bindSnsAccount and changePassword.
	 */
	public final void unbindSnsAccount(String gameId, String snsType,
			String snsUserId, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("snstype", snsType);
			params.put("game_id", gameId);
			params.put("sns_user_id", snsUserId);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.UNBIND_SNS));
			connInfo.setPostParams(params);
			connInfo.send(80313,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Login call, so there is no login gate. The password is hashed first, and the hash, not the
	 * plain text, is signed and posted.
	 */
	public final void loginByUsername(String username, String password,
			String gameId, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("username", username);
			params.put("password", HashUtil.hash(password));
			params.put("game_id", gameId);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.LOGIN_BY_USERNAME));
			connInfo.setPostParams(params);
			connInfo.send(80303,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Unsigned query. fetchGameDetail and fetchGameSummary build the same fields, differ only in
	 * path, and both pass 90114 to send.
	 */
	public final void fetchGameDetail(String gameid, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameid);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.GAME_DETAIL));
			connInfo.setQueryParams(params);
			connInfo.send(90114,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	public final void fetchGameSummary(String gameid, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameid);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.GAME_SUMMARY));
			connInfo.setQueryParams(params);
			connInfo.send(90114,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Unsigned query. time is passed through as a String, and user_token uses the session
	 * fallback.
	 */
	public final void fetchUserNotifications(int gameId, String userId,
			String time, String userToken, int pageIndex, int pageSize,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("user_id", userId);
			params.put("game_id", gameId + "");
			params.put("time", time);
			params.put("user_token",
					resolveUserToken(userToken));
			params.put("pageindex", pageIndex + "");
			params.put("pagesize", pageSize + "");
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.USER_NOTIFICATIONS));
			connInfo.setQueryParams(params);
			connInfo.send(80301,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed registration without a login check. The password is hashed before signing.
	 */
	public final void registerAccount(String gameId, String username,
			String password, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("password",
					HashUtil.hash(password));
			params.put("username", username);
			params.put("game_id", gameId);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.REGISTER_ACCOUNT));
			connInfo.setPostParams(params);
			connInfo.send(80302, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed request with no login check and no user_token; only game_id, email and the common
	 * fields are sent.
	 */
	public final void bindEmail(String gameId, String email,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("email", email);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.BIND_EMAIL));
			connInfo.setPostParams(params);
			connInfo.send(80306,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Unsigned query. fetchMessageCount and fetchMessageList build identical fields and differ
	 * only in path and in the code passed to send.
	 */
	public void fetchMessageCount(int gameId, String channelId,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId + "");
			params.put("platform", "android");
			params.put("channel_id", channelId);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.MESSAGE_COUNT));
			connInfo.setQueryParams(params);
			connInfo.send(90201,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	public void fetchMessageList(int gameId, String channelId,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId + "");
			params.put("platform", "android");
			params.put("channel_id", channelId);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.MESSAGE_LIST));
			connInfo.setQueryParams(params);
			connInfo.send(90301,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * The only endpoint here without checkEnabled, so it sends even when GameConfig reports the
	 * feature as off. appKey, version and channelId replace the common values under the same keys.
	 */
	public void fetchAppVersion(String appKey, String version,
			String channelId, ResultListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("app_key", appKey);
		params.put("app_version", version);
		params.put("channel_id", channelId);
		HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.APP_VERSION));
		connInfo.setQueryParams(params);
		connInfo.send(70001,
				new JsonResponseParser(), listener);
		sendRequest(connInfo);
	}

	/**
	 * user_token is added only for a non-null argument. Null omits the field, while "" or "null"
	 * becomes the session token. The caller's device_id replaces the one generated in
	 * buildCommonParams before signing.
	 */
	public void registerDevice(String open_udid, String device_id,
			String game_id, String user_token, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("device_id", device_id);
			params.put("open_udid", open_udid);
			params.put("game_id", game_id);
			if (null != user_token) {
				params.put("user_token",
						resolveUserToken(user_token));
			}
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.REGISTER_DEVICE));
			connInfo.setPostParams(params);
			connInfo.send(60001,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}

	}

	/**
	 * Unsigned query paged by last_msg_id and pagesize, both converted from int to decimal
	 * strings. user_token follows the same null rule as registerDevice.
	 */
	public void fetchChatMessages(String open_udid, String device_id,
			String game_id, int last_msg_id, int pagesize, String user_token,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("device_id", device_id);
			params.put("open_udid", open_udid);
			params.put("game_id", game_id);
			params.put("last_msg_id", last_msg_id + "");
			params.put("pagesize", pagesize + "");
			if (null != user_token) {
				params.put("user_token",
						resolveUserToken(user_token));
			}
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.CHAT_MESSAGES));
			connInfo.setQueryParams(params);
			connInfo.send(60004,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Like fetchChatMessages but without pagesize, and with last_msg_id taken as a String and sent
	 * unchanged.
	 */
	public void fetchChatHistory(String open_udid, String device_id,
			String game_id, String last_msg_id, String user_token,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("device_id", device_id);
			params.put("open_udid", open_udid);
			params.put("game_id", game_id);
			params.put("last_msg_id", last_msg_id);
			if (null != user_token) {
				params.put("user_token",
						resolveUserToken(user_token));
			}
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.CHAT_HISTORY));
			connInfo.setQueryParams(params);
			connInfo.send(60003,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Requires login and marks the single msg_id. The plural markMessagesRead has no login gate
	 * and takes msg_ids as one String.
	 */
	public void markMessageRead(String device_id, String open_udid,
			String game_id, String msg_id, String user_token,
			ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("device_id", device_id);
			params.put("open_udid", open_udid);
			params.put("game_id", game_id);
			params.put("msg_id", msg_id);
			if (null != user_token) {
				params.put("user_token",
						resolveUserToken(user_token));
			}
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.MARK_MESSAGE_READ));
			connInfo.setPost(true);
			connInfo.setPostParams(params);
			connInfo.send(60005,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed post with no login check. msg_ids is one String, signed and sent as given.
	 */
	public void markMessagesRead(String device_id, String open_udid,
			String game_id, String msg_ids, String user_token,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("device_id", device_id);
			params.put("open_udid", open_udid);
			params.put("game_id", game_id);
			params.put("msg_ids", msg_ids);
			if (null != user_token) {
				params.put("user_token",
						resolveUserToken(user_token));
			}
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.MARK_MESSAGES_READ));
			connInfo.setPost(true);
			connInfo.setPostParams(params);
			connInfo.send(60006, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}

	}

	/**
	 * Signed request with no login check. user_token follows the registerDevice null rule, so a
	 * null argument leaves the token out of the signature too.
	 */
	public void deleteMessage(String open_udid, String device_id,
			String msg_id, String game_id, String user_token,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("device_id", device_id);
			params.put("open_udid", open_udid);
			params.put("msg_id", msg_id);
			params.put("game_id", game_id);
			if (null != user_token) {
				params.put("user_token",
						resolveUserToken(user_token));
			}
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.DELETE_MESSAGE));
			connInfo.setPostParams(params);
			connInfo.send(600010, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Same fields as deleteMessage without msg_id.
	 */
	public void clearMessages(String open_udid, String device_id,
			String game_id, String user_token, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("device_id", device_id);
			params.put("open_udid", open_udid);
			params.put("game_id", game_id);
			if (null != user_token) {
				params.put("user_token",
						resolveUserToken(user_token));
			}
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.CLEAR_MESSAGES));
			connInfo.setPostParams(params);
			connInfo.send(600011, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Sends only login_user_id besides the common fields, so game_id is present only when
	 * GameConfig.gameId is non-zero.
	 */
	public final void bindGameUser(String gameUserId, ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("login_user_id", gameUserId);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.BIND_GAME_USER));
			connInfo.setPostParams(params);
			connInfo.send(80309, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * The device_id and platform given here replace the common values before signing, so the
	 * signature covers the caller's device id rather than the generated one.
	 */
	public final void loginByDevice(String deviceId, String gameId,
			ResultListener listener) {
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("device_id", deviceId);
			params.put("platform", "android");
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.LOGIN_BY_DEVICE));
			connInfo.setPostParams(params);
			connInfo.send(80303,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * @Description: get user list of leaderboard
	 **/
	public void fetchLeaderboard(String gameId, String userToken,
			String userId, String leaderboardId, String type, String cursor, String count,
			ResultListener listener) {
		// Login is required, but nothing is signed. type is omitted when null, while cursor and
		// count go in as given even when null.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("user_id", userId);
			params.put("leaderboard_id", leaderboardId);
			if (type != null) {
				params.put("type", type);
			}
			params.put("cursor", cursor);
			params.put("count", count);

			HttpRequest connInfo = new HttpRequest(
					ApiPaths.buildUrl(ApiPaths.LEADERBOARD));
			connInfo.setQueryParams(params);
			connInfo.send(50001,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}
	
	/**
	 * @Description: get the leaderboard list, paged by pageindex and pagesize
	 **/
	@Deprecated
	public void fetchLeaderboardLegacy(String gameId,
			String userId, String leaderboardId, String type, String cursor, String count,
			ResultListener listener) {
		// user_id and type are optional. The caller's cursor and count are sent under pageindex
		// and pagesize to LEADERBOARD_RANKING, the same path fetchLeaderboardRanking uses with
		// cursor and count keys.
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			if (userId != null) {
				params.put("user_id", userId);
			}
			params.put("leaderboard_id", leaderboardId);
			if (type != null) {
				params.put("type", type);
			}
			params.put("pageindex", cursor);
			params.put("pagesize", count);

			HttpRequest connInfo = new HttpRequest(
					ApiPaths.buildUrl(ApiPaths.LEADERBOARD_RANKING));
			connInfo.setQueryParams(params);
			connInfo.send(50001,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * @Description: get the leaderboard list, paged by cursor and count
	 **/
	public void fetchLeaderboardRanking(String gameId, String userId,
			String leaderboardId, String type, int cursor, int count,
			ResultListener listener) {
		// No login gate. The int cursor and count are boxed into Integer values rather than
		// converted to strings.
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			if (userId != null) {
				params.put("user_id", userId);
			}
			params.put("leaderboard_id", leaderboardId);
			if (type != null) {
				params.put("type", type);
			}
			params.put("cursor", cursor);
			params.put("count", count);

			HttpRequest connInfo = new HttpRequest(
					ApiPaths.buildUrl(ApiPaths.LEADERBOARD_RANKING));
			connInfo.setQueryParams(params);
			connInfo.send(50001,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * @Description: update the score of the user
	 **/
	public void submitScore(String gameId, String userToken, String leaderboardId,
			String scores, ResultListener listener) {
		// Signed request that requires login. scores is a single String passed through unchanged.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("leaderboard_id", leaderboardId);
			params.put("scores", scores);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.SUBMIT_SCORE));
			connInfo.setPostParams(params);
			connInfo.send(500014,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	public void searchLeaderboard(String gameId, String userToken,
			String keyword, String type, String cursor, String count,
			String time, ResultListener listener) {
		// Unsigned query that requires login. type is optional, and this method passes 50005 to
		// send, as fetchFriendsRanking does.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("keyword", keyword);
			if (type != null) {
				params.put("type", type);
			}
			params.put("cursor", cursor);
			params.put("count", count);
			params.put("time", time);

			HttpRequest connInfo = new HttpRequest(
					ApiPaths.buildUrl(ApiPaths.SEARCH_LEADERBOARD));
			connInfo.setQueryParams(params);
			connInfo.send(50005,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}

	}

	public void fetchFriendsRanking(String gameId, String userToken,
			String count, String userType, String specify,
			ResultListener listener) {
		// user_type and specify are each added only when non-null, while count is always put.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("count", count);
			if (userType != null) {
				params.put("user_type", userType);
			}
			if (specify != null) {
				params.put("specify", specify);
			}

			HttpRequest connInfo = new HttpRequest(
					ApiPaths.buildUrl(ApiPaths.FRIENDS_RANKING));
			connInfo.setQueryParams(params);
			connInfo.send(50005,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}

	}

	public void fetchScoreHistory(String gameId, String userToken, String count, ResultListener listener) {
		// count is left out when null or empty, while fetchFriendActivity puts count even when
		// null.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			if (count != null && !count.equals("")) {
				params.put("count", count);
			}
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.SCORE_HISTORY));
			connInfo.setQueryParams(params);
			connInfo.send(500015, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	public void followUser(String gameId, String userToken, String targetUserId,
			ResultListener listener) {
		// Signed request that requires login, sent as post parameters.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("target_user_id", targetUserId);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.FOLLOW_USER));
			connInfo.setPostParams(params);
			connInfo.send(50009, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed request that requires login. It differs from rejectFriendRequest only in path and in
	 * the code passed to send.
	 */
	public void acceptFriendRequest(String gameId, String userToken,
			String requestId, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("request_id", requestId);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.ACCEPT_FRIEND_REQUEST));
			connInfo.setPostParams(params);
			connInfo.send(50010,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Signed request that requires login, with the same fields as acceptFriendRequest.
	 */
	public void rejectFriendRequest(String gameId, String userToken,
			String requestId, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("request_id", requestId);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.REJECT_FRIEND_REQUEST));
			connInfo.setPostParams(params);
			connInfo.send(50011,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * Sends no request id, only game_id, user_token and the common fields. It passes 50011 to
	 * send, like rejectFriendRequest.
	 */
	public void cancelFriendRequest(String gameId, String userToken, ResultListener listener) {
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.CANCEL_FRIEND_REQUEST));
			connInfo.setPostParams(params);
			connInfo.send(50011,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	public void fetchFriendActivity(String gameId, String userToken,
			String cursor, String count, String time, ResultListener listener) {
		// Unsigned query that requires login. cursor, count and time go in as given, even when
		// null.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("cursor", cursor);
			params.put("count", count);
			params.put("time", time);

			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.FRIEND_ACTIVITY));
			connInfo.setQueryParams(params);
			connInfo.send(50008,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * @Description: del the user
	 **/
	public final void unfollowUser(int gameId, String userToken,
			String sourceUserId, String targetUserId, ResultListener listener) {
		// Signed but sent as query parameters, while followUser uses post parameters. The int
		// gameId is converted to a string first.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("source_user_id", sourceUserId);
			params.put("target_user_id", targetUserId);
			params.put("game_id", gameId + "");
			params.put("user_token",
					resolveUserToken(userToken));
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.UNFOLLOW_USER));
			connInfo.setQueryParams(params);
			connInfo.send(50006, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	public void blockUser(String gameId, String userToken, String targetUserId, ResultListener listener) {
		// Signed request that requires login, with the same fields as followUser.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("target_user_id", targetUserId);
			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.BLOCK_USER));
			connInfo.setPostParams(params);
			connInfo.send(500013, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	// the platform argument is not sent; "android" is always used
	public void fetchChannelGames(String gameId, String userToken,
			String channelId, String platform, int joinGame,
			ResultListener listener) {
		// joinGame is sent as a decimal string under the key joingame.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("channel_id", channelId);
			params.put("platform", "android");
			params.put("joingame", joinGame + "");

			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.CHANNEL_GAMES));
			connInfo.setQueryParams(params);
			connInfo.send(50002, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * @Description: get the following list
	 **/
	public void fetchFriendsList(String gameId, String userToken, String time, ResultListener listener) {
		// user_token is omitted for a null argument, but "" or "null" still falls back to the
		// session token.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("game_id", gameId);
			if (userToken != null) {
				params.put("user_token", resolveUserToken(userToken));
			}
			params.put("time", time);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.FRIENDS_LIST));
			connInfo.setQueryParams(params);
			connInfo.send(50007, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	public void fetchPromotionMessage(String messageId, ResultListener listener) {
		// Uses a literal path instead of an ApiPaths constant. Only msg_id is added, so game_id is
		// present only when GameConfig.gameId is non-zero.
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("msg_id", messageId);

			String signature = signParams(params);
			params.put("signature", signature);
			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(
					"game/message/promotion"));
			connInfo.setPostParams(params);
			connInfo.send(500016, new JsonResponseParser(),
					listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * @Description: get the rank of the user
	 **/
	public void fetchUserLeaderboardRank(String userId, String userToken,
			String leaderboardId, int cursor, int count, ResultListener listener) {
		// There is no game_id argument, so game_id comes only from the common map. cursor and
		// count are boxed Integer values.
		if (checkEnabled(listener) && checkLoggedIn(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("user_id", userId);
			params.put("user_token", resolveUserToken(userToken));
			params.put("leaderboard_id", leaderboardId);
			params.put("cursor", cursor);
			params.put("count", count);

			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.USER_LEADERBOARD_RANK));
			connInfo.setQueryParams(params);
			connInfo.send(50001,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

	/**
	 * @Description: get the leaderboard list
	 **/
	public void fetchLeaderboardTop(String userId, String leaderboardId, int cursor, int count, ResultListener listener) {
		// No login check. cursor and count are sent as pageindex and pagesize, the same mapping
		// fetchLeaderboardLegacy uses.
		if (checkEnabled(listener)) {
			LinkedHashMap<String, Object> params = buildCommonParams();
			params.put("user_id", userId);
			params.put("leaderboard_id", leaderboardId);
			params.put("pageindex", cursor);
			params.put("pagesize", count);

			HttpRequest connInfo = new HttpRequest(ApiPaths.buildUrl(ApiPaths.LEADERBOARD_TOP));
			connInfo.setQueryParams(params);
			connInfo.send(50001,
					new JsonResponseParser(), listener);
			sendRequest(connInfo);
		}
	}

}
