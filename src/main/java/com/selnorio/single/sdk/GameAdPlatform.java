/*
 * Bootstraps an ad SDK whose implementation lives in a separately downloaded plugin APK, then
 * forwards every ad call to it. initGameAdSDK first writes the game settings into the shared
 * GameConfigs statics. It then either loads the cached APK after a 3-second handler delay, or
 * downloads a fresh copy behind a spinner and checks its MD5 and SDK version before loading.
 * Loading reflectively creates the plugin's GameAdApi and stores it in the static api field. Every
 * public ad method checks that field and only shows a toast until it is set.
 */
package com.selnorio.single.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.selnorio.plugin.GamePluginUpdateService;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.internal.GamePluginPackage;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;
import java.util.Locale;

public class GameAdPlatform implements GameAdApi {

    /**
     * getSDKVersion looks the loaded plugin up in GamePluginManager by this package name, so it
     * must match the plugin APK's package.
     */
    private static final String PLUGIN_PAKAGE_NAME = "com.pps.gamead";
    /**
     * loadPlugin instantiates this class through its no-argument constructor and casts it to
     * GameAdApi, so the plugin's class must have that constructor and implement the interface.
     */
    private static final String PLUGIN_CLASS_NAME = "com.pps.gamead.activity.GameAdApiImpl";

    /**
     * Lazily created by getInstance without synchronization.
     */
    private static GameAdPlatform instance;
    /**
     * Null until a loadPlugin call succeeds; every delegating method uses null to mean "not
     * initialized".
     */
    private static GameAdApi api;
    /**
     * Each initGameAdSDK call overwrites this, and every notification path checks it for null
     * before calling it.
     */
    private static SDKInitListener listener;

    // Loads the already present plugin and starts the update service
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // The no-argument Handler constructor binds to the Looper of the thread that created this
        // instance, so getInstance must first run on a thread that has one; the message then runs
        // on that thread.
        @Override
        public void handleMessage(Message msg) {
            // The message carries the Activity given to initGameAdSDK, and the path below is
            // rebuilt from GameConfigs.PLUGIN_FILE_NAME, so that static must still hold the value
            // set there.
            Activity activity = (Activity) msg.obj;
            File pluginFile = new File(GamePluginDownload.getPluginPath() + "/"
                    + GameConfigs.PLUGIN_FILE_NAME + ".apk");
            // The update service is started only after a successful load, and onSuccess is
            // reported only after it has been started.
            if (loadPlugin(activity, GameConfigs.GAMEID, pluginFile)) {
                Intent intent = new Intent(activity, GamePluginUpdateService.class);
                activity.startService(intent);
                if (listener != null) {
                    listener.onSuccess();
                }
            } else if (listener != null) {
                listener.onFail("plugin load  error");
            }
        }

    };

    /**
     * Private so that getInstance is the only way to obtain the platform.
     */
    private GameAdPlatform() {

    }

    /**
     * Sets GamePlatformConstans.SDKVERSION from the APK's versionName before loading the class, so
     * that value is updated even if the later reflection fails. Returns true only once api is
     * assigned and its init call has returned. The three reflection exceptions are printed and
     * turn into false, while any other runtime exception, such as a failed cast, propagates to the
     * caller.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean loadPlugin(Activity activity, String gameid, File pluginFile) {
        try {
            GamePluginPackage pkg = GamePluginManager.getInstance(activity).
                    loadApk(pluginFile.getAbsolutePath());
            if (pkg == null) {
                return false;
            }
            GamePlatformConstans.SDKVERSION = pkg.packageInfo.versionName;
            Class<?> cls = pkg.classLoader.loadClass(PLUGIN_CLASS_NAME);
            api = (GameAdApi) cls.newInstance();
            // A null listener is passed, so "success" here means the init call returned without
            // throwing, not that the plugin reported success.
            api.initGameAdSDK(activity, gameid, null);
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

    /**
     * Runs a chain of callbacks: a version check that yields a download URL, then the download,
     * then verification and loading. Only pluginFile's parent directory is used; the file that
     * gets loaded is the one handed to the download listener.
     */
    @SuppressWarnings("deprecation")
    private void downloadPlugin(final Activity activity, final String gameid, final File pluginFile) {
        if (!pluginFile.getParentFile().exists()) {
            pluginFile.getParentFile().mkdirs();
        }

        // The dialog cannot be cancelled by the user, so every terminal callback below must
        // dismiss it, including any new branch added later.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(GameConfigs.getLoadingString());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        GamePluginDownload.checkPluginVersion(activity, gameid, 0, new GamePluginDownload.PPSPluginUpdateListener() {

            @Override
            public void onUpdate(String pluginUrl) {
                GamePluginDownload.downloadPlugin(GameConfigs.PLUGIN_FILE_NAME, pluginUrl, new GamePluginDownload.PPSPluginDownloadListener() {

                    @Override
                    public void onSuccess(File file) {
                        GameLog.log_i("downloadPlugin success");
                        // The dialog is dismissed before verification, so every outcome of this
                        // callback leaves it closed.
                        dialog.dismiss();
                        String plugin_md5_from_server = GamePluginDownload.getPluginMd5(activity);
                        plugin_md5_from_server=plugin_md5_from_server.toLowerCase(Locale.getDefault());
                        String plugin_md5_from_file = GamePluginDownload.getFileMD5(file);
                        plugin_md5_from_file=plugin_md5_from_file.toLowerCase(Locale.getDefault());
                        String plugin_sdk_version = GamePluginDownload.getPluginSdkVersion(activity);
                        // Uses the same acceptance rule as the cached path. Both MD5 strings are
                        // lowercased, so server "AB12" and file "ab12" match, and the plugin's SDK
                        // version must equal GameConfigs.VERSION exactly.
                        if (TextUtils.equals(plugin_md5_from_server, plugin_md5_from_file)
                                && TextUtils.equals(GameConfigs.VERSION, plugin_sdk_version)) {
                            if (loadPlugin(activity, gameid, file)) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                // On a load failure or a verification failure, the user sees a
                                // toast before the listener hears onFail.
                                Toast.makeText(activity, GameConfigs.getInitErrorString(), Toast.LENGTH_SHORT)
                                        .show();
                                if (listener != null) {
                                    listener.onFail("plugin load  error");
                                }
                            }
                        } else {
                            Toast.makeText(activity, GameConfigs.getInitErrorString(), Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onFail("plugin file error");
                            }
                        }

                    }

                    @Override
                    public void onFail() {
                        GameLog.log_i("downloadPlugin fail");
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onFail("download plugin fail");
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                GameLog.log_i("checkPluginVersion fail");
                dialog.dismiss();
                if (listener != null) {
                    listener.onFail("checkPluginVersion fail");
                }
            }
        });

    }

    public static GameAdPlatform getInstance() {
        if (instance == null) {
            instance = new GameAdPlatform();
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selnorio.single.sdk.GameAdApi#initGameAdSDK(android.app.Activity ,
     *      java.lang.String,
     *      com.selnorio.single.sdk.SDKInitListener)
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void initGameAdSDK(Activity activity, String gameId, SDKInitListener listener) {
        // The GameConfigs statics are written first because the plugin path, the handler and
        // downloadPlugin all read GAMEID and PLUGIN_FILE_NAME from them.
        GameLog.log_i("SDK VERSION : " + GameConfigs.VERSION);
        GameConfigs.GAMEID = gameId;
        GameConfigs.PLUGIN_FILE_NAME = GamePluginDownload.SINGLE_AD_SDK_PLUGIN;
        GameConfigs.SINGLE = true;
        GameConfigs.SINGLE_TYPE = 12;
        // Stored statically so that the delayed handler and the download callbacks, which run
        // after this method returns, can reach it.
        GameAdPlatform.listener = listener;
        File pluginFile = new File(GamePluginDownload.getPluginPath() + "/"
                + GameConfigs.PLUGIN_FILE_NAME + ".apk");
        // With DEBUG set, a cached file is loaded without verification. Otherwise it is checked
        // against the server's MD5 and SDK version, and a stale or missing file is downloaded only
        // when enough space is reported.
        if (pluginFile.exists()) {
            if (!GamePlatformConstans.DEBUG) {
                //有文件的情况下检查更新版本
                // 检查插件包和现在是否一致
                String plugin_md5_from_server = GamePluginDownload.getPluginMd5(activity);
                plugin_md5_from_server=plugin_md5_from_server.toLowerCase(Locale.getDefault());
                String plugin_md5_from_file = GamePluginDownload.getFileMD5(pluginFile);
                plugin_md5_from_file=plugin_md5_from_file.toLowerCase(Locale.getDefault());
                String plugin_sdk_version = GamePluginDownload.getPluginSdkVersion(activity);
                if (TextUtils.equals(plugin_md5_from_server, plugin_md5_from_file)
                        && TextUtils.equals(GameConfigs.VERSION, plugin_sdk_version)) {
                    // 一致直接加载插件
                    Message msg = new Message();
                    msg.obj = activity;
                    // Posting with a delay, rather than loading inline, means initGameAdSDK
                    // returns before the listener fires on this path.
                    handler.sendMessageDelayed(msg, 3000);
                } else {
                    // 下新的插件包
                    if (GamePluginDownload.isAvaiableSpace()) {
                        // 空间足够
                        downloadPlugin(activity, GameConfigs.GAMEID, pluginFile);
                    } else {
                        // 空间不够
                        Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT)
                                .show();
                        // When there is not enough space, no download is attempted, and the toast
                        // and onFail carry the same localized string.
                        if (listener != null) {
                            listener.onFail(GameConfigs.getSpaceErrorString());
                        }
                    }

                }
            } else {
                //直接加载插件
                Message msg = new Message();
                msg.obj = activity;
                handler.sendMessageDelayed(msg, 3000);
            }

        } else {
            // 首次安装
            if (GamePluginDownload.isAvaiableSpace()) {
                // 空间足够
                downloadPlugin(activity, GameConfigs.GAMEID, pluginFile);
            } else {
                // 空间不够
                Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
                // Applies the same space rule as the stale-file branch, here for a first install.
                if (listener != null) {
                    listener.onFail(GameConfigs.getSpaceErrorString());
                }
            }

        }

    }

    /* (non-Javadoc)
     * @see com.selnorio.single.sdk.GameAdApi#getVideoAdList(android.app.Activity, com.selnorio.single.sdk.VideoAdCallback)
     */
    @Override
    public void getVideoAdList(Activity activity, VideoAdCallback callback) {
        // All delegating methods share this guard: any call made before the plugin finishes
        // loading only shows a "not initialized successfully" toast and is not queued.
        if (api != null) {
            api.getVideoAdList(activity, callback);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    /* (non-Javadoc)
     * @see com.selnorio.single.sdk.GameAdApi#showVideoAdView(android.app.Activity, java.lang.String)
     */
    @Override
    public void showVideoAdView(Activity activity, String videoId) {
        if (api != null) {
            api.showVideoAdView(activity, videoId);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    /* (non-Javadoc)
     * @see com.selnorio.single.sdk.GameAdApi#showPopUpAdView(android.app.Activity)
     */
    @Override
    public void showPopUpAdView(Activity activity) {
        if (api != null) {
            api.showPopUpAdView(activity);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    /* (non-Javadoc)
     * @see com.selnorio.single.sdk.GameAdApi#showBannerAdView(android.app.Activity)
     */
    @Override
    public void showBannerAdView(Activity activity) {
        if (api != null) {
            api.showBannerAdView(activity);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    /* (non-Javadoc)
     * @see com.selnorio.single.sdk.GameAdApi#showRecommondAdView(android.app.Activity)
     */
    @Override
    public void showRecommondAdView(Activity activity) {
        if (api != null) {
            api.showRecommondAdView(activity);
        } else {
            Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the version through a package-name lookup rather than keeping the loaded package.
     * Returns "" when api is null or the package is not found.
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

}
