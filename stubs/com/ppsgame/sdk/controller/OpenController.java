/*
 * Keeps one flag, login, which ppsLogin sets, ppsLogout clears and isLogin reports.
 * ppsChangeAccount runs logout and then login, so the listener hears logout before a guest
 * loginResult. Every payment path reports ERRORPAYMENT to the listener, but googlePlay returns
 * GOOGLEBILLINGERROR and mycardPay returns nothing.
 */
package com.ppsgame.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GamePlatformSDKApi;
import com.iqiyi.sdk.platform.GameSDKResultCode;
import com.iqiyi.sdk.platform.GameUser;

/**
 * Stand-in for the maker's sign-in and billing plug-in (loaded from PPSGameSDK.apk). No account
 * or payment service is reached: login gives a local guest user, and every payment answers
 * unpaid, with a toast that names the order's server and role.
 */
public class OpenController implements GamePlatformSDKApi {
	private boolean login;

	public int initPlatform(Activity activity, String gameid, GamePlatformInitListener listener) {
		if (listener != null) {
			listener.onSuccess();
		}
		return GameSDKResultCode.SUCCESSCODE;
	}

	public int createRole(Context context, String sid) {
		return GameSDKResultCode.SUCCESSCODE;
	}

	public int enterGame(Context context, String sid) {
		return GameSDKResultCode.SUCCESSCODE;
	}

	public boolean isLogin() {
		return login;
	}

	public int ppsLogin(Activity activity, GamePlatformListener listener) {
		login = true;
		GameUser user = new GameUser();
		user.uid = "0";
		user.name = "guest";
		user.nickName = "guest";
		listener.loginResult(GameSDKResultCode.SUCCESSLOGIN, user);
		return GameSDKResultCode.SUCCESSCODE;
	}

	public int ppsLogout(Activity activity, GamePlatformListener listener) {
		login = false;
		listener.logout();
		return GameSDKResultCode.SUCCESSCODE;
	}

	public int ppsAccountCenter(Activity activity, GamePlatformListener listener) {
		listener.leavePlatform();
		return GameSDKResultCode.SUCCESSCODE;
	}

	public int ppsPayment(Activity activity, String sid, String roleid, String extradata,
			GamePlatformListener listener) {
		Toast.makeText(activity, "unpaid: server " + sid + ", role " + roleid, Toast.LENGTH_SHORT).show();
		listener.paymentResult(GameSDKResultCode.ERRORPAYMENT);
		return GameSDKResultCode.ERRORPAYMENT;
	}

	public int ppsPayment(Activity activity, int amount, String sid, String roleid, String extradata,
			GamePlatformListener listener) {
		Toast.makeText(activity, "unpaid: " + amount + " on server " + sid + ", role " + roleid,
				Toast.LENGTH_SHORT).show();
		listener.paymentResult(GameSDKResultCode.ERRORPAYMENT);
		return GameSDKResultCode.ERRORPAYMENT;
	}

	public int ppsChangeAccount(Activity activity, GamePlatformListener listener) {
		ppsLogout(activity, listener);
		return ppsLogin(activity, listener);
	}

	public int googlePlay(Activity activity, String pid, int amount, String sid, String roleid,
			String extradata, GamePlatformListener listener) {
		listener.paymentResult(GameSDKResultCode.ERRORPAYMENT);
		return GameSDKResultCode.GOOGLEBILLINGERROR;
	}

	public void mycardPay(Activity activity, String cardno, String cardpwd, int amount, String extradata,
			GamePlatformListener listener) {
		listener.paymentResult(GameSDKResultCode.ERRORPAYMENT);
	}

	public void initSliderBar(Activity activity) {
		Toast.makeText(activity, "initSliderBar", Toast.LENGTH_SHORT).show();
	}
}
