/*
 * Prepares a plugin APK before the game platform can be used. Once permissions are granted, it
 * checks whether the plugin file on disk matches the expected MD5 and SDK version. If it does, the
 * file is loaded after a delay; if not, a fresh copy is downloaded. Every path ends by calling
 * loadPlugin and reporting the outcome to an init listener. If that listener is null, the outcome
 * is dropped without notice.
 */
package com.selnorio;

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

import com.iqiyi.sdk.platform.GamePlatformCheckPermissionListener;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.selnorio.plugin.GamePluginUpdateService;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;

public class BasePlatform {
	
	/**
	 * Shared by every instance. handleDownload passes it to downloadPlugin, while the handler and
	 * the permission callbacks read it at the moment they run.
	 */
	protected static GamePlatformInitListener listener;

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the instance,
	 * and that thread must have one. handleDownload posts to it with a 3000 ms delay.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// handleDownload stores the calling Activity in msg.obj before posting.
			Activity activity = (Activity) msg.obj;
			File pluginFile = new File(GamePluginDownload.getPluginPath() + "/"
					+ GameConfigs.PLUGIN_FILE_NAME + ".apk");
			boolean res = loadPlugin(activity, GameConfigs.GAMEID, pluginFile);
			if (res) {
				// The update service is started only after a successful load of an existing file;
				// the fresh-download path in downloadPlugin does not start it.
				Intent service = new Intent(activity,
						GamePluginUpdateService.class);
				activity.startService(service);
				if (listener != null)
					listener.onSuccess();
			} else if (listener != null) {
				listener.onFail("plugin load  error");
			}
		}

	};

	protected void downloadPlugin(final Activity activity,
			final String gameid, final GamePlatformInitListener listenr,
			File pluginFile) {
		// Creates the plugin directory first so the download has somewhere to write.
		if (!pluginFile.getParentFile().exists())
			pluginFile.getParentFile().mkdirs();
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(GameConfigs.getLoadingString());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		// The dialog cannot be dismissed by the user. Each callback below dismisses it on both
		// success and failure, including a failed version check.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		GamePluginDownload.checkPluginVersion(activity, gameid, 0,
				new GamePluginDownload.PPSPluginUpdateListener() {

					@Override
					public void onFail() {
						GameLog.log_i("checkPluginVersion fail");
						dialog.dismiss();
						if (listenr != null)
							listenr.onFail("download plugin fail");
					}

					@Override
					public void onUpdate(String url) {
						GamePluginDownload.downloadPlugin(
								GameConfigs.PLUGIN_FILE_NAME, url,
								new GamePluginDownload.PPSPluginDownloadListener() {
									@Override
									public void onSuccess(File file) {
										GameLog.log_i("downloadPlugin success");
										dialog.dismiss();
										String pluginMd5 = GamePluginDownload.getPluginMd5(activity);
										String pluginFileMd5 = GamePluginDownload.getFileMD5(file);
										String plugin_sdk_version = GamePluginDownload.getPluginSdkVersion(activity);
										// The downloaded file is accepted only if its MD5 equals
										// the expected plugin MD5 and the plugin's SDK version
										// equals GameConfigs.VERSION. This is the same test
										// handleDownload applies to a file already on disk.
										if (TextUtils.equals(pluginMd5, pluginFileMd5)&&TextUtils.equals(GameConfigs.VERSION, plugin_sdk_version))
										{
											boolean res = loadPlugin(activity,gameid, file);
											if (res)
											{
												if (listenr != null)
													listenr.onSuccess();
											}
											else
											{
												Toast.makeText(activity, GameConfigs.getInitErrorString(), Toast.LENGTH_SHORT).show();
												if (listenr != null)
													listenr.onFail("plugin load  error");
											}
										}
										else
										{
											Toast.makeText(activity, GameConfigs.getInitErrorString(), Toast.LENGTH_SHORT).show();
											if (listenr != null)
												listenr.onFail("plugin file error");
										}
										
									}

									@Override
									public void onFail() {
										GameLog.log_i("downloadPlugin fail");
										dialog.dismiss();
										if (listenr != null)
											listenr.onFail("download plugin fail");
									}
								});
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected boolean loadPlugin(Activity activity, String gameid,
			File pluginFile) {
		// Always false here, so the handler and download paths report a load failure unless a
		// subclass overrides this.
		return false;
	}

	protected void startPermissionsActivity(final Activity activity) {
		GameLog.log_i("startPermissionsActivity");
		GamePlatformCheckPermissionListener lisn = new GamePlatformCheckPermissionListener() {
			@Override
			public void onDeny() {
				Toast.makeText(activity, GameConfigs.getUnPermissionString(),
						Toast.LENGTH_SHORT).show();
				if (listener != null)
					listener.onFail(GameConfigs.getUnPermissionString());
			}

			@Override
			public void onAllow() {
				handleDownload(activity, GameConfigs.GAMEID);
			}
		};
		// The listener is registered statically on PermissionCheckActivity before that activity
		// starts, so it is in place when allow or deny is reported.
		PermissionCheckActivity.setPermissionListener(lisn);
		Intent intent = new Intent();
		intent.setClass(activity, PermissionCheckActivity.class);
		activity.startActivity(intent);

	}

	protected void handleDownload(Activity activity, final String gameid) {
		File pluginFile = new File(GamePluginDownload.getPluginPath() + "/"
				+ GameConfigs.PLUGIN_FILE_NAME + ".apk");
		if (pluginFile.exists()) {
			// In debug builds the MD5 and version check is skipped, and any existing file goes
			// straight to the delayed load.
			if (!GamePlatformConstans.DEBUG)
			{
				String pluginMd5 = GamePluginDownload.getPluginMd5(activity);
				String pluginFileMd5 = GamePluginDownload.getFileMD5(pluginFile);
				String plugin_sdk_version = GamePluginDownload.getPluginSdkVersion(activity);
				if (TextUtils.equals(pluginMd5, pluginFileMd5)&&TextUtils.equals(GameConfigs.VERSION, plugin_sdk_version))
				{
					Message message = new Message();
					message.obj = activity;
					// Loading is deferred by 3000 ms through the handler instead of running
					// inline.
					handler.sendMessageDelayed(message, 3000);
				}
				else
				{
					//文件有误
					if (GamePluginDownload.isAvaiableSpace())
						downloadPlugin(activity, gameid, listener,pluginFile);
					else
					{
						// With too little free space nothing is downloaded. The user sees a toast
						// and the listener receives the same message text.
						Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
						if (listener != null)
							listener.onFail(GameConfigs.getSpaceErrorString());
					}
				}
				
			}
			else
			{
				Message message = new Message();
				message.obj = activity;
				handler.sendMessageDelayed(message, 3000);
			}
			
		} else {
			// 文件不存在
			if (GamePluginDownload.isAvaiableSpace())
				downloadPlugin(activity, gameid, listener,pluginFile);
			else
			{
				Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
				if (listener != null)
					listener.onFail(GameConfigs.getSpaceErrorString());
			}
		}
	}

}
