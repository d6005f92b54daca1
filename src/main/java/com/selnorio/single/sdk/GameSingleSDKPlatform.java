/*
 * Front end for a payment and ad SDK that follows the same plugin pattern as GameAdPlatform but
 * builds on BasePlatform. initSDK sets the GameConfigs statics for this plugin, installs a bridge
 * listener into the inherited listener field, and hands off to the inherited handleDownload. The
 * loadPlugin override instantiates the plugin's controller as a GamePayApi. Payment,
 * missing-order, exit and ad methods all delegate to that instance, or show a toast while it is
 * null, and the convenience payment overloads all funnel into the five-argument payment.
 */
package com.selnorio.single.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.selnorio.BasePlatform;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.internal.GamePluginPackage;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;

public class GameSingleSDKPlatform extends BasePlatform implements GamePayApi {

    private static final String PLUGIN_PAKAGE_NAME = "com.pps.single.sdk";
    /**
     * loadPlugin casts a new instance of this class to GamePayApi, so the class must implement
     * that interface and have a no-argument constructor.
     */
    private static final String PLUGIN_CLASS_NAME = "com.pps.single.sdk.controller.OpenController";
    private static GameSingleSDKPlatform instance;
    /**
     * Set only by a successful loadPlugin; this is an instance field, which works because the
     * class is a singleton.
     */
    private GamePayApi api;
    /**
     * Static so the static bridge below can reach it; each initSDK call overwrites it.
     */
    private static SDKInitListener initListener;
    /**
     * Forwards platform outcomes to the caller's SDKInitListener without a null check, so initSDK
     * must be given a non-null listener.
     */
    private static GamePlatformInitListener platformInitListener = new GamePlatformInitListener() {
        @Override
        public void onSuccess() {
            initListener.onSuccess();
        }

        @Override
        public void onFail(String msg) {
            initListener.onFail(msg);
        }
    };

    private GameSingleSDKPlatform() {

    }

    /**
     * Lazily created and not synchronized.
     */
    public static GameSingleSDKPlatform getInstance() {
        if (instance == null) {
            instance = new GameSingleSDKPlatform();
        }
        return instance;
    }

    @Override
    protected boolean loadPlugin(Activity activity,String gameid, File pluginFile) {
        try {
            GamePluginPackage pkg = GamePluginManager.getInstance(activity).
                    loadApk(pluginFile.getAbsolutePath());
            if (pkg == null) {
                return false;
            }
            GamePlatformConstans.SDKVERSION = pkg.packageInfo.versionName;
            Class<?> cls = pkg.classLoader.loadClass(PLUGIN_CLASS_NAME);
            api = (GamePayApi) cls.newInstance();
            // Because the listener is null, this class does not learn the plugin's own init
            // result.
            api.initSDK(activity,gameid,null);
            return true;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void initSDK(Activity activity, String gameId, SDKInitListener initListener) {
        GameLog.log_i("SDK VERSION : " + GameConfigs.VERSION);
        GameConfigs.GAMEID = gameId;
        GameConfigs.PLUGIN_FILE_NAME = GamePluginDownload.SINGLE_SDK_PLUGIN;
        GameConfigs.SINGLE = true;
        GameConfigs.SINGLE_TYPE = 11;
        // Both listeners are assigned before handleDownload runs, so any outcome it reports
        // already reaches the caller.
        listener = platformInitListener;
        GameSingleSDKPlatform.initListener = initListener;
        handleDownload(activity, gameId);
    }

    /**
     * Delegates with money 0 to the four-argument overload.
     */
    public void payment(Activity activity, String role_name, SDKPayCallback payCallback) {
        payment(activity, 0, role_name, payCallback);
    }

    /**
     * Like every delegating method here, it only shows a "not initialized successfully" toast
     * while api is null.
     */
    @Override
    public void payment(Activity activity, int money, String role_name, SDKPayCallback payCallback) {
        if (api != null) {
            api.payment(activity, money, role_name, payCallback);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void payment(Activity activity, int money, String roleName, PaymentType paymentType,
                        SDKPayCallback payCallback) {
        if (api != null) {
            api.payment(activity, money, roleName, paymentType, payCallback);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * alipay, bankCard and webchat only fix the PaymentType, so they share the five-argument
     * overload's null guard.
     */
    public void alipay(Activity activity, int money, String role_name, SDKPayCallback payCallback) {
        payment(activity, money, role_name, PaymentType.ALIPAY, payCallback);
    }

    public void bankCard(Activity activity, int money, String role_name, SDKPayCallback payCallback) {
        payment(activity, money, role_name, PaymentType.BANKCARD, payCallback);
    }

    public void webchat(Activity activity, int money, String role_name, SDKPayCallback payCallback) {
        payment(activity, money, role_name, PaymentType.WEBCHAT, payCallback);
    }

    @Override
    public void dealMissOrder(Activity activity, SDKMissOrderCallback missOrderCallback) {
        if (api != null) {
            api.dealMissOrder(activity, missOrderCallback);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void exitGame(Activity activity, SDKExitCallback sdkExitCallback) {
        if (api != null) {
            api.exitGame(activity, sdkExitCallback);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void showSliderBar(Activity activity) {
        if (api != null) {
            api.showSliderBar(activity);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns "" when api is null or the plugin package is not registered in GamePluginManager.
     */
    public String getSDKVersion(Activity activity) {
        if (api != null) {
            GamePluginPackage pkg = GamePluginManager.getInstance(activity).
                    getPackage(PLUGIN_PAKAGE_NAME);
            if (pkg != null) {
                return pkg.packageInfo.versionName;
            }
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    @Override
    public void showVideo(Activity activity) {
        if (api != null) {
            api.showVideo(activity);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showPopUpAdView(Activity activity) {
        if (api != null) {
            api.showPopUpAdView(activity);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showBannerAdView(Activity activity) {
        if (api != null) {
            api.showBannerAdView(activity);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showRecommondAdView(Activity activity) {
        if (api != null) {
            api.showRecommondAdView(activity);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

}
