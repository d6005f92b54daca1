/*
 * Calls the ad plug-in answers: init with a game id and a listener, the list of video ids through
 * a callback, and the video, pop-up, banner and recommend views shown over an Activity.
 */
package com.selnorio.single.sdk;

import android.app.Activity;

public interface GameAdApi {
    public void initGameAdSDK(Activity activity, String gameId, SDKInitListener listener);
    public void getVideoAdList(Activity activity, VideoAdCallback callback);
    public void showVideoAdView(Activity activity, String videoId);
    public void showPopUpAdView(Activity activity);
    public void showBannerAdView(Activity activity);
    public void showRecommondAdView(Activity activity);
}
