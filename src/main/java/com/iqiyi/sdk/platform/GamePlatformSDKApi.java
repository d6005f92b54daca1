/*
 * Contract that the plugin's entry class must implement. GamePlatform instantiates it by
 * reflection and casts it to this type, so a plugin class without it fails at that cast. Most
 * methods return codes from GameSDKResultCode.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.content.Context;

public interface GamePlatformSDKApi {
	public int initPlatform(Activity activity, String gameid, GamePlatformInitListener listener);
	public int createRole(Context context, String sid);
	public int enterGame(Context context, String sid);
	public boolean isLogin();
	public int ppsLogin(Activity activity, GamePlatformListener listener);
	public int ppsLogout(Activity activity, GamePlatformListener listener);
	public int ppsAccountCenter(Activity activity, GamePlatformListener listener);
	/**
	 * Takes the server id before the role id, the reverse of GamePlatform's public payment
	 * wrappers.
	 */
	public int ppsPayment(Activity activity, String sid, String roleid, String extradata, GamePlatformListener listener);
	public int ppsPayment(Activity activity, int amount, String sid, String roleid, String extradata, GamePlatformListener listener);
	public int ppsChangeAccount(Activity activity, GamePlatformListener listener);
	/**
	 * This and mycardPay have no forwarding wrapper in GamePlatform.
	 */
	public int googlePlay(Activity activity, String pid, int amount, String sid, String roleid, String extradata, GamePlatformListener listener);
	public void mycardPay(Activity activity, String cardno, String cardpwd, int amount, String extradata, GamePlatformListener listener);
	public void initSliderBar(Activity activity);
}
