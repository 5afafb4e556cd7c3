/*
 * Static settings read by the SDK; while enabled is false, calls are refused without being sent.
 */
package com.elmetia.model;

/**
 * Set by the game.
 */
public class GameConfig {

	public static int gameId;
	public static String sessionSecret;
	public static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}

}
