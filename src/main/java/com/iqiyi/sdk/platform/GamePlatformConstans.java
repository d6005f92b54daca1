/*
 * Static settings shared across the SDK: a default country, the loaded plug-in's version text and
 * a debug switch.
 */
package com.iqiyi.sdk.platform;

public class GamePlatformConstans {
	public static enum Country {
		China, Taiwan
	}

	public static Country defaultCountry = Country.China;
	// 已加载插件的版本号
	public static String SDKVERSION = "";
	// 调试模式下不校验插件，直接加载测试目录下的插件
	public static boolean DEBUG = false;
}
