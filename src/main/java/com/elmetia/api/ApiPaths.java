/*
 * Holds the portal's base address and the relative path of every call, and buildUrl joins the two
 * by plain concatenation. The paths have no leading slash, so the base must end in "/" to give a
 * well-formed address. The tests check that each call arrives at "/" plus its path. Only baseUrl
 * can change: the game or a test sets it before any request is built, and a later change applies
 * to every URL built after it.
 */
package com.elmetia.api;

/**
 * The portal's address and the path of each call, relative to it.
 */
public class ApiPaths {

	/** The portal's address, ending in "/"; set by the game. */
	public static String baseUrl;

	// app
	public static final String APP_INIT = "app/init";
	public static final String APP_VERSION = "app/version";

	// accounts and users
	public static final String REGISTER_ACCOUNT = "user/register";
	public static final String LOGIN_BY_USERNAME = "user/login";
	public static final String LOGIN_BY_DEVICE = "user/login/device";
	public static final String BIND_GAME_USER = "user/gameuser/bind";
	public static final String BIND_EMAIL = "user/email/bind";
	public static final String BIND_SNS = "user/sns/bind";
	public static final String UNBIND_SNS = "user/sns/unbind";
	public static final String CHANGE_PASSWORD = "user/password/change";
	public static final String UPDATE_NICKNAME = "user/nickname/update";
	public static final String UPDATE_PROFILE = "user/profile/update";
	public static final String USER_INFO = "user/info";
	public static final String USER_LIST = "user/list";
	public static final String USER_NOTIFICATIONS = "user/notifications";
	public static final String USER_TOPICS = "user/topics";

	// forum
	public static final String POST_LIST = "game/topic/list";
	public static final String TOPIC_REPLIES = "game/topic/replies";
	public static final String SEARCH_TOPICS = "game/topic/search";
	public static final String PUBLISH_TOPIC = "game/topic/publish";
	public static final String PUBLISH_REPLY = "game/topic/reply";
	public static final String VOTE_TOPIC = "game/topic/vote";
	public static final String VOTE_REPLY = "game/reply/vote";
	public static final String FOLLOW_TOPIC = "game/topic/follow";
	public static final String UNFOLLOW_TOPIC = "game/topic/unfollow";
	public static final String REPORT = "game/report";

	// games
	public static final String GAME_DETAIL = "game/detail";
	public static final String GAME_SUMMARY = "game/summary";
	/**
	 * ApiJobsTest expects this call to send the game_id it is given, not GameConfig.gameId.
	 */
	public static final String GAME_TOKEN = "game/token";
	public static final String CHANNEL_GAMES = "game/channel/list";

	// portal messages
	public static final String MESSAGE_COUNT = "game/message/count";
	public static final String MESSAGE_LIST = "game/message/list";

	// chat
	public static final String REGISTER_DEVICE = "chat/device/register";
	public static final String CHAT_MESSAGES = "chat/message/list";
	public static final String CHAT_HISTORY = "chat/message/history";
	/**
	 * MARK_MESSAGE_READ and MARK_MESSAGES_READ differ only by "message" versus "messages", so
	 * mixing them up reaches a different call.
	 */
	public static final String MARK_MESSAGE_READ = "chat/message/read";
	public static final String MARK_MESSAGES_READ = "chat/messages/read";
	public static final String DELETE_MESSAGE = "chat/message/delete";
	public static final String CLEAR_MESSAGES = "chat/message/clear";

	// leaderboards
	public static final String LEADERBOARD = "leaderboard/users";
	public static final String LEADERBOARD_RANKING = "leaderboard/ranking";
	public static final String LEADERBOARD_TOP = "leaderboard/top";
	public static final String USER_LEADERBOARD_RANK = "leaderboard/user/rank";
	public static final String SUBMIT_SCORE = "leaderboard/score/submit";
	public static final String SEARCH_LEADERBOARD = "leaderboard/search";
	public static final String FRIENDS_RANKING = "leaderboard/friends";
	public static final String SCORE_HISTORY = "leaderboard/score/history";

	// friends
	public static final String FOLLOW_USER = "friend/follow";
	/**
	 * ApiJobsTest expects an unfollow to go out as a GET, while a follow goes out as a POST.
	 */
	public static final String UNFOLLOW_USER = "friend/unfollow";
	public static final String ACCEPT_FRIEND_REQUEST = "friend/request/accept";
	public static final String REJECT_FRIEND_REQUEST = "friend/request/reject";
	public static final String CANCEL_FRIEND_REQUEST = "friend/request/cancel";
	public static final String FRIEND_ACTIVITY = "friend/activity";
	public static final String FRIENDS_LIST = "friend/list";
	public static final String BLOCK_USER = "friend/block";

	/**
	 * Joins with no separator and no check. A base of "api/" with USER_INFO gives "api/user/info",
	 * a base of "api" gives "apiuser/info", and a null base gives "nulluser/info" because Java
	 * string concatenation writes null as "null".
	 */
	public static String buildUrl(String path) {
		return baseUrl + path;
	}

}
