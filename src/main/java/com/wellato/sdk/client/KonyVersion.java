package com.wellato.sdk.client;

/**
 * Version and type of this SDK, sent in the request headers and the metrics payloads.
 */
class KonyVersion {

	private static final String SDK_TYPE = "android";
	/**
	 * These fixed values go out in the X-Kony-SDK-Type, X-Kony-SDK-Version and
	 * X-Kony-Platform-Type headers and in the metrics payload.
	 */
	private static final String SDK_VERSION = "1.0.0";
	private static final String PLATFORM_TYPE = "android";

	public static String getSdkType() {
		return SDK_TYPE;
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	public static String getPlatformType() {
		return PLATFORM_TYPE;
	}
}
