package com.pps.gamead.activity;

import android.app.Activity;
import android.widget.Toast;

import com.selnorio.single.sdk.GameAdApi;
import com.selnorio.single.sdk.SDKInitListener;
import com.selnorio.single.sdk.VideoAdCallback;

import java.util.Collections;

/**
 * Stand-in for the maker's ad plug-in (loaded from PPSGameSingleAdSDK.apk). No ad service is
 * reached: it lists one placeholder video, and each ad view is a toast naming it.
 */
public class GameAdApiImpl implements GameAdApi {

	public void initGameAdSDK(Activity activity, String gameId, SDKInitListener listener) {
		if (listener != null) {
			listener.onSuccess();
		}
	}

	public void getVideoAdList(Activity activity, VideoAdCallback callback) {
		callback.onSuccess(Collections.singletonList("placeholder-video"));
	}

	public void showVideoAdView(Activity activity, String videoId) {
		Toast.makeText(activity, "showVideoAdView " + videoId, Toast.LENGTH_SHORT).show();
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
