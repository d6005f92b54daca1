/*
 * Checks GamePushAdsService against a local SdkServer that serves the push_ads.json settings. Each
 * test starts the service with a game id as the init would; for a game whose ad is open the
 * service schedules a task, which the test runs at once rather than waiting for its hour. Game
 * 1001 must post notification 564 with both icons and a view intent on the ad's URL, while 1002,
 * 1003 and 9999 must post nothing.
 */
package com.iqiyi.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selnorio.plugin.utils.GameConfigs;

import host.Host;
import server.SdkServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push-ad service against the stub server's stubs/server/push_ads.json. */
@RunWith(RobolectricTestRunner.class)
public class GamePushAdsServiceTest {
    private SdkServer server;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(new File("target/plugins"), new File("stubs/server/push_ads.json"));
        GameConfigs.PUSH_ADS_SERVER = server.url();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Puts the game id in the "game_id" extra, the same key the platform init uses for this
     * service, then creates and starts the service.
     */
    private GamePushAdsService start(String gameId) {
        Intent intent = new Intent();
        intent.putExtra("game_id", gameId);
        return Robolectric.buildService(GamePushAdsService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void postsNotification564WithTheAdAndAViewIntentOnItsUrlAtTheOpenHour() throws Exception {
        GamePushAdsService service = start("1001");
        Host.await(() -> Host.openTask(service) != null);
        // Gives the service time to post anything early, so the zero count below means nothing
        // appeared before the task ran.
        Thread.sleep(1000);
        // Hour 0 of today has passed: the ad waits for tomorrow's.
        assertEquals(0, notifications.size());
        Host.openTask(service).run();
        Notification ad = notifications.getNotification(564);
        assertEquals("新版本已上线，点击下载", shadowOf(ad).getContentText());
        assertNotNull(ad.getLargeIcon());
        assertNotNull(ad.getSmallIcon());
        Intent view = shadowOf(ad.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://game.example/download/1001", view.getDataString());
    }

    @Test
    public void postsNothingForAnotherDownloadModeAClosedAdOrAFailedStatus() throws Exception {
        GamePushAdsService modeZero = start("1002");
        GamePushAdsService closed = start("1003");
        // By the test's name, 1002 has another download mode, 1003 a closed ad and 9999 a failed
        // status.
        GamePushAdsService failed = start("9999");
        Host.await(() -> Host.openTask(modeZero) != null);
        // Only the first game schedules a task, and running it posts nothing; the other two never
        // schedule one, so openTask stays null for them after the sleep gives their reads time to
        // end.
        Host.openTask(modeZero).run();
        Thread.sleep(1500);
        assertNull(Host.openTask(closed));
        assertNull(Host.openTask(failed));
        assertEquals(0, notifications.size());
    }
}
