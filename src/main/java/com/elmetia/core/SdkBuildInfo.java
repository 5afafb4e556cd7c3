/*
 * Fixed SDK version code and name; ApiJobsTest expects the code to be sent as sdk_versioncode.
 */
package com.elmetia.core;

public class SdkBuildInfo {

	private static final int VERSION_CODE = 1;
	private static final String VERSION_NAME = "1.0.0";

	public static int getVersionCode() {
		return VERSION_CODE;
	}

	public static String getVersionName() {
		return VERSION_NAME;
	}

}
