/*
 * Runs one plug-in check per start: checkPluginVersion asks the server about the GAMEID plug-in
 * and records the server's md5 (PluginFlowTest waits for getPluginMd5 to turn non-empty), and
 * onUpdate compares that md5 with the md5 of the apk on disk. It downloads only when they differ,
 * and every path ends in stopSelf, so the service never stays running after the check.
 * PluginFlowTest shows an unchanged file left untouched and a changed served apk fetched over the
 * local one.
 */
package com.selnorio.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;

/**
 * 已加载本地插件后检查服务器上的插件，有新插件时下载，下次启动时加载
 */
public class GamePluginUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GameLog.log_i("GamePluginUpdateService onStartCommand");
        GamePluginDownload.checkPluginVersion(this, GameConfigs.GAMEID, 0,
                new GamePluginDownload.PPSPluginUpdateListener() {

                    @Override
                    public void onUpdate(String url) {
                        String pluginMd5 = GamePluginDownload.getPluginMd5(GamePluginUpdateService.this);
                        String pluginFileMd5 = GamePluginDownload.getFileMD5(new File(GameConfigs.getPluginApkPath()));
                        // TextUtils.equals treats two nulls as equal and a single null as
                        // different, so a missing local file with a known md5 still leads to a
                        // download; an equal pair stops here and the file keeps its timestamp.
                        if (TextUtils.equals(pluginMd5, pluginFileMd5)) {
                            stopSelf();
                            return;
                        }
                        // Success and failure both stop the service; the downloaded file replaces
                        // the one at PLUGIN_FILE_NAME and is what a later load reads.
                        GamePluginDownload.downloadPlugin(GameConfigs.PLUGIN_FILE_NAME, url,
                                new GamePluginDownload.PPSPluginDownloadListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                        GameLog.log_i("update plugin success");
                                        stopSelf();
                                    }

                                    @Override
                                    public void onFail() {
                                        GameLog.log_i("update plugin fail");
                                        stopSelf();
                                    }
                                });
                    }

                    @Override
                    public void onFail() {
                        GameLog.log_i("checkPluginVersion fail");
                        stopSelf();
                    }
                });
        // START_NOT_STICKY keeps the system from restarting the service after it is killed; the
        // next start that the init makes runs the check again.
        return START_NOT_STICKY;
    }
}
