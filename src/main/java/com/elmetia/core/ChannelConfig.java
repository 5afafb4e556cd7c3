package com.elmetia.core;

/**
 * channelId starts as "default" until the game assigns it.
 */
public class ChannelConfig {

	/** The game's distribution channel. */
	public static String channelId = "default";

}
