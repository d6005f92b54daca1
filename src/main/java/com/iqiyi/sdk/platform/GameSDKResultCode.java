/*
 * Integer codes returned by GamePlatform and the plugin API. The wrappers return INITSDKERROR when
 * no plugin is loaded, and initPlatform always returns SUCCESSCODE.
 */
package com.iqiyi.sdk.platform;

public class GameSDKResultCode {
	public static final int ERRORLOGIN = 0;
	public static final int SUCCESSLOGIN = 1;
	public static final int SUCCESSPAYMENT = 2;
	public static final int ERRORPAYMENT = 3;
	public static final int SERVERIDERROR = 4;
	public static final int ROLERIDERROR = 5;
	public static final int PAYMENTMONEYERROR = 6;
	public static final int GAMEIDERROR = 7;
	public static final int QUDAOIDERROR = 8;
	public static final int INITSDKERROR = 9;
	public static final int SUCCESSCODE = 10;
	public static final int DEVSERVERIDERROR = 11;
	public static final int PPSACCOUNTCENTERERROR = 20;
	public static final int GOOGLEBILLINGERROR = 21;

	/**
	 * The update statuses take values 12 to 17, between the general codes and the account-centre
	 * code 20.
	 */
	public static final int PPSUPDATESTATUS_NONE = 12;
	public static final int PPSUPDATESTATUS_UNMOUNTED_SDCARD = 13;
	public static final int PPSUPDATESTATUS_CANCEL_UPDATE = 14;
	public static final int PPSUPDATESTATUS_CHECK_FAILURE = 15;
	public static final int PPSUPDATESTATUS_FORCES_LOADING = 16;
	public static final int PPSUPDATESTATUS_RECOMMEND_LOADING = 17;
	// 完成所有工作，媒体通知回调所需结果封装为一个类返回到回调
	public static final int PPSPLATFORM_SUCCESS = 18;
	// 游客登陆提示
	public static final int PPSGUESTLOGIN = 19;

	/**
	 * The only negative code.
	 */
	public static final int NETWORKERROR = -1;

}
