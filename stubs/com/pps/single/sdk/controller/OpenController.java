package com.pps.single.sdk.controller;

import android.app.Activity;
import android.widget.Toast;

import com.selnorio.single.sdk.GamePayApi;
import com.selnorio.single.sdk.PaymentType;
import com.selnorio.single.sdk.SDKExitCallback;
import com.selnorio.single.sdk.SDKInitListener;
import com.selnorio.single.sdk.SDKMissOrderCallback;
import com.selnorio.single.sdk.SDKPayCallback;

/**
 * Stand-in for the maker's single-player billing and ad plug-in (loaded from
 * PPSGameSingleSDK.apk). No payment service is reached: every payment answers unpaid, and each
 * ad view is a toast naming it.
 */
public class OpenController implements GamePayApi {

	public void initSDK(Activity activity, String gameId, SDKInitListener initListener) {
		if (initListener != null) {
			initListener.onSuccess();
		}
	}

	public void payment(Activity activity, int money, String role_name, SDKPayCallback payCallback) {
		payCallback.onFail("unpaid: " + money);
	}

	public void payment(Activity activity, int money, String roleName, PaymentType paymentType,
			SDKPayCallback payCallback) {
		payCallback.onFail("unpaid: " + money + " " + paymentType);
	}

	public void dealMissOrder(Activity activity, SDKMissOrderCallback missOrderCallback) {
		// nothing was paid, so no order is missing
		missOrderCallback.onSuccess();
	}

	public void exitGame(Activity activity, SDKExitCallback sdkExitCallback) {
		sdkExitCallback.onSuccess();
	}

	public void showSliderBar(Activity activity) {
		Toast.makeText(activity, "showSliderBar", Toast.LENGTH_SHORT).show();
	}

	public void showVideo(Activity activity) {
		Toast.makeText(activity, "showVideo", Toast.LENGTH_SHORT).show();
	}

	public void showPopUpAdView(Activity activity) {
		Toast.makeText(activity, "showPopUpAdView", Toast.LENGTH_SHORT).show();
	}

	public void showBannerAdView(Activity activity) {
		Toast.makeText(activity, "showBannerAdView", Toast.LENGTH_SHORT).show();
	}

	public void showRecommondAdView(Activity activity) {
		Toast.makeText(activity, "showRecommondAdView", Toast.LENGTH_SHORT).show();
	}
}
