/*
 * Polls a server for push-ad settings in the background. Each start command fetches the settings
 * for the given game id at once and then hourly on a timer thread; every fetch runs on a fresh
 * worker thread that the timer thread joins. The JSON reply fills the is_open, download_mode,
 * next_open_time, open_content and open_url fields. When ads are enabled, a second timer fires at
 * hour next_open_time today or tomorrow, fetches again and posts a notification that opens
 * open_url.
 */
package com.iqiyi.sdk.platform;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GameResourcesUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePushAdsService extends Service {

	// 推送广告消息
	private static final int PUSH_CODE = 1;
	/**
	 * Fires the daily notification task, while scheduler drives the hourly fetch; both are
	 * cancelled in onDestroy.
	 */
	private Timer openTimer = new Timer();
	private Timer scheduler = new Timer();
	private TimerTask adsTask, openTask;
	/**
	 * Worker created anew by each pushAds call; the caller must start and join it right
	 * afterwards, under the service lock.
	 */
	private Thread mThread;

	/**
	 * Set from the last reply, and kept at its old value when a reply omits is_open.
	 */
	private int is_open;
	private int download_mode;
	private int next_open_time;
	private String open_content;
	private String open_url;

	private String game_id;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUSH_CODE:
				// Runs on the worker thread, not the main thread, because pushAds calls
				// dispatchMessage directly.
				notificationInfo((String) msg.obj);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		GameLog.log_i("PPSGamePushAdsService onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GameLog.log_i("PPSGamePushAdsService onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GameLog.log_i("PPSGamePushAdsService onStartCommand");
		game_id = intent.getStringExtra("game_id");
		if (scheduler != null) {
			if (adsTask != null) {
				// A repeated start replaces the hourly task instead of adding a second one.
				adsTask.cancel();
				adsTask = null;
			}
			adsTask = new AdsTask();
			// Fetches immediately, then every 3600000 ms, which is one hour.
			scheduler.schedule(adsTask, 0, 3600000);
		}
		// If the process is killed, the system restarts the service with this same intent, so
		// game_id is restored.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		GameLog.log_i("PPSGamePushAdsService onDestroy");
		openTimer.cancel();
		scheduler.cancel();
		super.onDestroy();
	}

	/**
	 * 得到系统当前年份
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static int year() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 得到系统当前月份
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static int month() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	/**
	 * 得到系统当前日期
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static int day() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 开启计时
	 */
	private void startTimer() {
		if (openTimer == null || is_open != 1)
			return;
		if (openTask != null) {
			openTask.cancel();
			openTask = null;
		}
		openTask = new OpenTask();
		GameLog.log_d("next_open_time------=" + next_open_time);
		GameLog.log_d("open_content------=" + open_content);
		// Date takes years since 1900 and a zero-based month, matching Calendar.MONTH. For
		// example, next_open_time 20 at 21:30 gives a time already past, so the next line moves it
		// to 20:00 tomorrow; a day beyond month end rolls into the next month.
		Date d = new Date(year() - 1900, month(), day(), next_open_time, 0, 0);
		if (d.before(new Date()))
			d = new Date(year() - 1900, month(), day() + 1, next_open_time, 0, 0);
		openTimer.schedule(openTask, d);
	}

	class OpenTask extends TimerTask {
		public void run() {
			// The lock stops the two timer tasks from sharing mThread at once; join ensures the
			// reply is parsed before the fields below are read.
			synchronized (GamePushAdsService.this) {
				pushAds(handler, game_id);
				mThread.start();
				try {
					mThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			NotificationManager notificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(GameResourcesUtil.getDrawableId(getApplicationContext(), "pps_push_ads"))
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									GameResourcesUtil.getDrawableId(getApplicationContext(), "pps_push_ads")))
					.setContentText(open_content).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true);
			// A notification is posted only for download modes 1 to 3; other modes still update
			// the fields but show nothing.
			if (download_mode == 1 || download_mode == 2 || download_mode == 3) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(open_url));
				PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
				builder.setContentIntent(pendingIntent);
				notificationManager.notify(564, builder.build());
			}
		};
	}

	class AdsTask extends TimerTask {
		public void run() {
			synchronized (GamePushAdsService.this) {
				pushAds(handler, game_id);
				mThread.start();
				try {
					mThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Re-arms the daily notification after each hourly fetch; startTimer cancels the
			// pending one first.
			startTimer();
		};
	}

	/**
	 * 解析数据
	 * 
	 * @param info
	 */
	private void notificationInfo(String info) {
		try {
			JSONObject jsonObject = new JSONObject(info);
			int status = jsonObject.getInt("status");
			// Only status 1 updates fields; otherwise the server's msg is logged. A malformed
			// reply is printed and parsing stops there.
			if (status == 1) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data.has("is_open")) {
					is_open = data.getInt("is_open");
				}
				// The other settings are read only while ads are enabled, so they keep earlier
				// values otherwise.
				if (is_open == 1) {
					download_mode = data.getInt("download_mode");
					next_open_time = data.getInt("next_open_time");
					open_content = data.getString("open_content");
					open_url = data.getString("open_url");
				}
			} else {
				GameLog.log_d(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * GET请求推送广告
	 */
	public void pushAds(final Handler handler, final String game_id) {
		final String strUrl = GameConfigs.PUSH_ADS_SERVER + "/api_advert/getAds?type=push&game_id=" + game_id;

		// Only builds the thread; nothing is fetched until the caller starts it.
		mThread = new Thread() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpRequest = new HttpGet(strUrl);
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);

					// Non-200 replies and I/O errors are only logged, so the fields keep their
					// previous values.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Message msg = handler.obtainMessage(PUSH_CODE, strResult);
						handler.dispatchMessage(msg);
					} else {
						Log.w("Warning", "Connect failed");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
