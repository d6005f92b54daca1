/*
 * Calls the single-player pay plug-in answers: init, payment by amount and role name with or
 * without a PaymentType, handling of missed orders, exit, and a set of views shown over an
 * Activity. Every outcome comes back through an SDK callback with onSuccess and onFail carrying a
 * message.
 */
package com.selnorio.single.sdk;

import android.app.Activity;

public interface GamePayApi {
    public void initSDK(Activity activity, String gameId, SDKInitListener initListener);
    public void payment(Activity activity, int money, String role_name, SDKPayCallback payCallback);
    public void payment(Activity activity, int money, String roleName, PaymentType paymentType, SDKPayCallback payCallback);
    public void dealMissOrder(Activity activity, SDKMissOrderCallback missOrderCallback);
    public void exitGame(Activity activity, SDKExitCallback sdkExitCallback);
    public void showSliderBar(Activity activity);
    public void showVideo(Activity activity);
    public void showPopUpAdView(Activity activity);
    public void showBannerAdView(Activity activity);
    public void showRecommondAdView(Activity activity);
}
