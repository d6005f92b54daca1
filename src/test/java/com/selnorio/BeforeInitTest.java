/*
 * Checks every call of the three SDK facades while no plug-in is loaded. The online platform
 * answers GameSDKResultCode.INITSDKERROR without a toast yet knows its version "4.2", while the
 * single and ad SDKs answer each call, getSDKVersion included, with the same toast and an empty
 * version.
 */
package com.selnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GameSDKResultCode;
import com.selnorio.single.sdk.GameAdPlatform;
import com.selnorio.single.sdk.GameSingleSDKPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Every SDK call made before a plug-in is loaded (each test class runs in a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class BeforeInitTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Needs no method bodies, since none of the calls reaches it before init.
     */
    private final GamePlatformListener listener = new GamePlatformListener() {
    };

    @Test
    public void onlinePlatformAnswersInitErrorAndKnowsItsVersion() {
        GamePlatform platform = GamePlatform.getInstance();
        assertEquals("4.2", platform.getSDKVersion());
        int[] codes = {platform.iqiyiUserLogin(activity, listener), platform.iqiyiUserLogout(activity, listener),
                platform.iqiyiAccountCenter(activity, listener), platform.iqiyiChangeAccount(activity, listener),
                platform.createRole(activity, "s1"), platform.enterGame(activity, "s1"),
                platform.iqiyiPayment(activity, "r1", "s1", "d", listener),
                platform.iqiyiPayment(activity, 6, "r1", "s1", "d", listener)};
        for (int code : codes) {
            assertEquals(GameSDKResultCode.INITSDKERROR, code);
        }
        assertFalse(platform.isLogin());
        // The slider bar call before init shows no toast, which the count below proves.
        platform.initSliderBar(activity);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void singleSdkToastsEveryCallAndHasNoVersion() {
        GameSingleSDKPlatform sdk = GameSingleSDKPlatform.getInstance();
        // Null callbacks are accepted here because, before init, each call only shows a toast.
        sdk.payment(activity, "role", null);
        sdk.alipay(activity, 6, "role", null);
        sdk.bankCard(activity, 6, "role", null);
        sdk.webchat(activity, 6, "role", null);
        sdk.dealMissOrder(activity, null);
        sdk.exitGame(activity, null);
        sdk.showSliderBar(activity);
        sdk.showVideo(activity);
        sdk.showPopUpAdView(activity);
        sdk.showBannerAdView(activity);
        sdk.showRecommondAdView(activity);
        assertEquals("", sdk.getSDKVersion(activity));
        // Eleven calls above plus getSDKVersion make 12 toasts, so getSDKVersion toasts as well as
        // answering "".
        assertEquals(12, ShadowToast.shownToastCount());
        assertEquals("未初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adSdkToastsEveryCallAndHasNoVersion() {
        GameAdPlatform sdk = GameAdPlatform.getInstance();
        sdk.getVideoAdList(activity, null);
        sdk.showVideoAdView(activity, "v1");
        sdk.showPopUpAdView(activity);
        sdk.showBannerAdView(activity);
        sdk.showRecommondAdView(activity);
        assertEquals("", sdk.getSDKVersion(activity));
        // Five calls plus getSDKVersion give 6 toasts.
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals("未初始化成功", ShadowToast.getTextOfLatestToast());
    }
}
