/*
 * Bridges a game to a separately downloaded SDK plugin. initPlatform records the game id and
 * plugin file name, asks for storage permission on Android 6.0 and later, and then starts the
 * download step, which also launches the ad push service. Once the plugin file is ready,
 * loadPlugin loads it, instantiates its entry class and keeps that object in the shared static api
 * field. Every account, role and payment method then forwards to that object, returning
 * INITSDKERROR (or false) until loading has succeeded.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selnorio.BasePlatform;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.internal.GamePluginPackage;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;

public class GamePlatform extends BasePlatform {

	private static GamePlatform ppsPlatform;
	
	/**
	 * Creates the single instance on first call; the constructor sets the default country to
	 * China.
	 */
	public static GamePlatform getInstance() {
		if(ppsPlatform == null){
			ppsPlatform = new GamePlatform();
		}
		return ppsPlatform;
	}
	
	private GamePlatform(){
		GamePlatformConstans.defaultCountry = GamePlatformConstans.Country.China;
	}
	
	//包名
	private static final String PLUGIN_PAKAGE_NAME     = "com.ppsgame.sdk";
	//加载类
	private static final String PLUGIN_CLASS_NAME      = "com.ppsgame.sdk.controller.OpenController";
	
	/**
	 * Static, so the loaded plugin is shared across the process; it stays null until loadPlugin
	 * succeeds.
	 */
	private static GamePlatformSDKApi api;

	@Override
	protected void handleDownload(Activity activity, String gameid) {
		// Starts the push service with the game id before handing over to the base download
		// handling.
		Intent intent= new Intent(activity, GamePushAdsService.class);
		intent.putExtra("game_id", gameid);
		activity.startService(intent);
		super.handleDownload(activity, gameid);
	}

	@Override
	protected boolean loadPlugin(Activity activity, String gameid, File file) {
		// 加载插件
		GamePluginManager.getInstance(activity).loadApk(file.getAbsolutePath());
		// Returns false if the fixed package name is not found after loading, or if the entry
		// class cannot be found or instantiated; those exceptions are only printed.
		try {
			// 获得插件的包信息
			GamePluginPackage pkg = GamePluginManager.getInstance(activity)
					.getPackage(PLUGIN_PAKAGE_NAME);
			if (pkg == null) {
				return false;
			}
			// Records the plugin's own version name; getSDKVersion still reports the configured
			// value instead.
			GamePlatformConstans.SDKVERSION = pkg.packageInfo.versionName;
				// 通过插件的类加载器加载入口类
			Class<?> clz = pkg.classLoader.loadClass(PLUGIN_CLASS_NAME);
			api = (GamePlatformSDKApi) clz.newInstance();
			// The plugin is initialised with a null listener, so no start-up callback reaches it
			// from here.
			api.initPlatform(activity, gameid, null);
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

	public int initPlatform(Activity activity, String gameid,
			GamePlatformInitListener listener) {
		GameLog.log_i("SDK VERSION : " + getSDKVersion());
		GamePlatform.listener = listener;
		//设置爱奇艺游戏中心的游戏id
		GameConfigs.GAMEID = gameid;
		//设置爱奇艺游戏中心SDK的文件名称
		GameConfigs.PLUGIN_FILE_NAME = GamePluginDownload.SDK_PLUGIN_NAME;
		// On API 23 and later the download waits behind the permission screen while storage access
		// is not granted.
		if (Build.VERSION.SDK_INT >= 23) {
			if(!PermissionCheckActivity.checkPermission(activity)){
				startPermissionsActivity(activity);
			}else{
				handleDownload(activity, gameid);
			}
		} else {
			handleDownload(activity, gameid);
		}
		// Returns success in every branch; the outcome of download and loading is not reported
		// here.
		return GameSDKResultCode.SUCCESSCODE;
	}

	public int createRole(Context context, String sid) {
		if(api != null){
			return api.createRole(context, sid);
		}
		return GameSDKResultCode.INITSDKERROR;
	}

	public int enterGame(Context context, String sid) {
		if(api != null){
			return api.enterGame(context, sid);
		}
		return GameSDKResultCode.INITSDKERROR;
	}

	public String getSDKVersion() {
		return GameConfigs.VERSION;
	}


	public int iqiyiUserLogin(Activity activity, GamePlatformListener listener) {
		if(api != null){
			return api.ppsLogin(activity, listener);
		}
		return GameSDKResultCode.INITSDKERROR;
	}

	public int iqiyiUserLogout(Activity activity, GamePlatformListener listener) {
		if(api != null){
			return api.ppsLogout(activity, listener);
		}
		return GameSDKResultCode.INITSDKERROR;
	}

	public int iqiyiAccountCenter(Activity activity, GamePlatformListener listener) {
		if(api != null){
			return api.ppsAccountCenter(activity, listener);
		}
		return GameSDKResultCode.INITSDKERROR;
	}

	public int iqiyiPayment(Activity activity, String roleId, String serverId,
			String userData, GamePlatformListener listener) {
		if(api != null){
			// The wrapper takes roleId before serverId, while the plugin method takes the server
			// id first, so the arguments are swapped on purpose.
			return api.ppsPayment(activity, serverId, roleId, userData, listener);
		}
		return GameSDKResultCode.INITSDKERROR;
	}

	public int iqiyiPayment(Activity activity, int money, String roleId,
			String serverId, String userData, GamePlatformListener listener) {
		if(api != null){
			return api.ppsPayment(activity, money, serverId, roleId, userData, listener);
		}
		return GameSDKResultCode.INITSDKERROR;
	}

	public int iqiyiChangeAccount(Activity activity, GamePlatformListener listener) {
		if(api != null){
			return api.ppsChangeAccount(activity, listener);
		}
		return GameSDKResultCode.INITSDKERROR;
	}

	public boolean isLogin() {
		if (api != null) {
			return api.isLogin();
		}
		return false;
	}

	public void initSliderBar(Activity activity) {
		if (api != null) {
			api.initSliderBar(activity);
		}
	}
}
