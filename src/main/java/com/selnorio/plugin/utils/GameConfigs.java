/*
 * Holds plugin settings for the whole process in mutable static fields and builds values from
 * them: the update-check URL, the plugin APK path and the SDK version string. It also stores a
 * timestamp per path in multi-process shared preferences. The UI message getters return
 * Traditional or Simplified Chinese text depending on the platform's default country.
 */
package com.selnorio.plugin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.sdk.platform.GamePlatformConstans;

public class GameConfigs {
    public static final boolean LOG = false;
    public static final String VERSION = "4.2";
    public static String GAMEID = "";
    public static String PLUGIN_FILE_NAME = "";
    /**
     * When true, getUpdateUrl queries the single-plugin endpoint and also appends SINGLE_TYPE as
     * the sdk_type parameter.
     */
    public static boolean SINGLE = false;
    public static int SINGLE_TYPE = 0;
    public static String PLUGIN_SERVER = "http://plugin-api.example";
    public static String PUSH_ADS_SERVER = "http://mobile.game.pps.tv";
    public static ClassLoader sPluginClassloader = GameConstants.class.getClassLoader();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setSoLastModifiedTime(Context context, String path, long lastModfied) {
        // MODE_MULTI_PROCESS lets other processes of the app read the same "dynamic_load_configs"
        // file. The path string is used as the key, and apply writes asynchronously.
        SharedPreferences preferences = context.getSharedPreferences("dynamic_load_configs",
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putLong(path, lastModfied).apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static long getSoLastModifiedTime(Context context, String path) {
        SharedPreferences preferences = context.getSharedPreferences("dynamic_load_configs",
                Context.MODE_MULTI_PROCESS);
        // Returns 0 for a path that was never stored.
        return preferences.getLong(path, 0);
    }


    public static String getInitErrorString() {
        // Taiwan gets the Traditional Chinese text and every other country gets the Simplified
        // text; the other message getters below follow the same rule.
        return GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan ? "初始化失敗" : "初始化失败";
    }

    public static String getLoadingString() {
        return GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan ? "正在加載資源" : "正在加载资源";
    }


    public static String getSpaceErrorString() {
        return GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan ? "SD卡存儲空間不足" : "SD卡存储空间不足";
    }

    public static String getUnPermissionString() {
        return GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan ? "取消了授權" : "取消了授权";
    }

    /**
     * Example with SINGLE false, gameId "12", sdkVersion "4.2" and appversion "3": the result is
     * PLUGIN_SERVER + "/api_sidebar_sdk/getPlugin?game_id=12&sdk_version=4.2&version=3".
     */
    public static String getUpdateUrl(String gameId, String sdkVersion, String appversion) {

        String temp = "";
        if (SINGLE) {
            temp = PLUGIN_SERVER + "/api_sidebar_sdk/getSinglePlugin?game_id=" + gameId
                    + "&sdk_version=" + sdkVersion + "&version=" + appversion + "&sdk_type="
                    + SINGLE_TYPE;

        } else {
            temp = PLUGIN_SERVER + "/api_sidebar_sdk/getPlugin?game_id=" + gameId
                    + "&sdk_version=" + sdkVersion + "&version=" + appversion;

        }

        return temp;
    }


    public static String getPluginApkPath(){
        // getPluginPath also creates the plugin directory if it is missing, so the parent of the
        // returned path exists.
        String path = GamePluginDownload.getPluginPath();
        return path+"/"+PLUGIN_FILE_NAME+".apk";
    }

    public static String getSdkVersion(){
        // Falls back to the built-in VERSION when the platform's SDKVERSION is null or empty.
        return TextUtils.isEmpty(GamePlatformConstans.SDKVERSION)?VERSION:GamePlatformConstans.SDKVERSION;
    }

}
