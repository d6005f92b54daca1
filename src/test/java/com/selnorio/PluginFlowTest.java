/*
 * Drives each SDK's init against a local SdkServer and checks the whole chain: the storage
 * permission request, the version check, download, md5 check, loading, calls handed to the
 * plug-in, and the later update service. The server reads from a copied directory so tests can
 * alter a served apk without touching target/plugins. setUp resets all shared state first (served
 * copies, downloaded plug-ins, saved preferences, server URLs, card size, permission, SINGLE and
 * result), because the SDK singletons and files outlive a single test. Both listeners write into
 * result, and tests wait for it to turn non-null.
 */
package com.selnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GamePlatformCheckPermissionListener;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GamePushAdsService;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.selnorio.plugin.GamePluginUpdateService;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GamePluginDownload;
import com.selnorio.single.sdk.GameAdPlatform;
import com.selnorio.single.sdk.GameSingleSDKPlatform;
import com.selnorio.single.sdk.SDKInitListener;
import com.selnorio.single.sdk.SDKPayCallback;
import com.selnorio.single.sdk.VideoAdCallback;

import host.Host;
import server.SdkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Init of each SDK through the stub server: permission, check, download, verify, load, hand calls on, update. */
@RunWith(RobolectricTestRunner.class)
public class PluginFlowTest {
    private final File served = new File("target/served-plugins");
    private SdkServer server;
    private Activity game;
    /**
     * Written by every callback; null means no answer yet, so it is reset before each init whose
     * answer a test awaits.
     */
    private String result;

    private final GamePlatformInitListener platformListener = new GamePlatformInitListener() {
        public void onSuccess() {
            result = "onSuccess";
        }

        public void onFail(String res) {
            result = res;
        }
    };
    private final SDKInitListener sdkListener = new SDKInitListener() {
        public void onSuccess() {
            result = "onSuccess";
        }

        public void onFail(String msg) {
            result = msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        served.mkdirs();
        for (String name : new String[] {"PPSGameSDK", "PPSGameSingleSDK", "PPSGameSingleAdSDK"}) {
            Files.copy(new File("target/plugins/" + name + ".apk").toPath(), new File(served, name + ".apk").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // Removes plug-ins that earlier tests downloaded, so each init starts with nothing cached;
        // the directory must already exist, since listFiles returns null otherwise.
        for (File old : new File(GamePluginDownload.getPluginPath()).listFiles()) {
            old.delete();
        }
        server = new SdkServer(served, new File("stubs/server/push_ads.json"));
        GameConfigs.PLUGIN_SERVER = server.url();
        GameConfigs.PUSH_ADS_SERVER = server.url();
        Host.sdCard(512);
        // Granted up front so the init goes straight on without PermissionCheckActivity; the
        // permission test denies it again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing these preferences empties what getPluginMd5 reads, which
        // changeServedPluginAfterCheck relies on, and the refused-file test clears them again
        // before its second init.
        game.getSharedPreferences("game_plugin", 0).edit().clear().commit();
        GameConfigs.SINGLE = false;
        result = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next recorded service start off the shadow's queue, so each call sees a different
     * start.
     */
    private String startedService() {
        return shadowOf(game).getNextStartedService().getComponent().getClassName();
    }

    private void awaitResult() throws InterruptedException {
        Host.await(() -> result != null);
    }

    @Test
    public void onlinePlatformLoadsThePluginAndHandsCallsToIt() throws Exception {
        GamePlatform platform = GamePlatform.getInstance();
        platform.initPlatform(game, "1001", platformListener);
        // With the permission already held, the push-ad service is started before the init's
        // answer arrives.
        assertEquals(GamePushAdsService.class.getName(), startedService());
        awaitResult();
        assertEquals("onSuccess", result);
        GamePlatformListener listener = new GamePlatformListener() {
        };
        platform.iqiyiUserLogin(game, listener);
        assertTrue(platform.isLogin());
        platform.iqiyiPayment(game, "role1", "s1", "", listener);
        // The plug-in answers payments with a toast naming the server and role, and the amount
        // form adds the amount.
        assertEquals("unpaid: server s1, role role1", ShadowToast.getTextOfLatestToast());
        platform.iqiyiPayment(game, 6, "role1", "s1", "", listener);
        assertEquals("unpaid: 6 on server s1, role role1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionIsAskedForAndItsAnswerEndsOrGoesOnWithTheInit() throws Exception {
        // Denied first: the init asks, the denial ends it through onFail with the same text as the
        // toast, and no service is started.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GamePlatform.getInstance().initPlatform(game, "1001", platformListener);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("取消了授权", result);
        assertEquals("取消了授权", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedService());

        // A second init after the reset, granted this time, goes on to the push-ad service and
        // success.
        result = null;
        GamePlatform.getInstance().initPlatform(game, "1001", platformListener);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(GamePushAdsService.class.getName(), startedService());
        awaitResult();
        assertEquals("onSuccess", result);

        final boolean[] allowed = new boolean[1];
        // The listener is set statically, then an activity is built with no intent while the
        // permission is held from the round above, so onAllow runs as it is created and the
        // activity finishes at once.
        PermissionCheckActivity.setPermissionListener(new GamePlatformCheckPermissionListener() {
            public void onAllow() {
                allowed[0] = true;
            }

            public void onDeny() {
            }
        });
        PermissionCheckActivity granted = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
        assertTrue(allowed[0]);
        assertTrue(granted.isFinishing());
    }

    /** The user's answer to the PermissionCheckActivity that the game started. */
    private void answerPermission(int grant) {
        Intent asked = shadowOf(game).getNextStartedActivity();
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, asked).setup().get();
        // The permissions and request code come from what the activity asked for, so the answer
        // matches its request exactly.
        String[] permissions = shadowOf(check).getLastRequestedPermission().requestedPermissions;
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        check.onRequestPermissionsResult(shadowOf(check).getLastRequestedPermission().requestCode, permissions,
                new int[] {grant});
        assertTrue(check.isFinishing());
    }

    @Test
    public void updateServiceDownloadsAChangedPluginAndLeavesACurrentOne() throws Exception {
        GameSingleSDKPlatform.getInstance().initSDK(game, "1001", sdkListener);
        awaitResult();
        File plugin = new File(GameConfigs.getPluginApkPath());
        // Marks the downloaded file, so a check that finds the md5 unchanged leaves 1000000 in
        // place.
        plugin.setLastModified(1000000);
        ServiceController<GamePluginUpdateService> current =
                Robolectric.buildService(GamePluginUpdateService.class).create().startCommand(0, 1);
        Host.await(() -> shadowOf(current.get()).isStoppedBySelf());
        assertEquals(1000000, plugin.lastModified());

        File newer = new File(served, "PPSGameSingleSDK.apk");
        // Appending one byte changes the served apk's md5, so the next check downloads it and the
        // local file ends with the same md5.
        try (FileOutputStream out = new FileOutputStream(newer, true)) {
            out.write(1);
        }
        ServiceController<GamePluginUpdateService> changed =
                Robolectric.buildService(GamePluginUpdateService.class).create().startCommand(0, 1);
        Host.await(() -> shadowOf(changed.get()).isStoppedBySelf());
        assertEquals(GamePluginDownload.getFileMD5(newer), GamePluginDownload.getFileMD5(plugin));
    }

    @Test
    public void singleSdkLoadsThePluginAndHandsCallsToIt() throws Exception {
        GameSingleSDKPlatform sdk = GameSingleSDKPlatform.getInstance();
        sdk.initSDK(game, "1001", sdkListener);
        awaitResult();
        assertEquals("onSuccess", result);
        sdk.alipay(game, 6, "role", new SDKPayCallback() {
            public void onSuccess() {
                result = "paid";
            }

            public void onFail(String msg) {
                result = msg;
            }
        });
        // The callback runs before alipay returns, and the version now comes from the plug-in,
        // "4.2.0" against "" before init.
        assertEquals("unpaid: 6 ALIPAY", result);
        assertEquals("4.2.0", sdk.getSDKVersion(game));
    }

    @Test
    public void adSdkLoadsThePluginAndHandsCallsToIt() throws Exception {
        GameAdPlatform sdk = GameAdPlatform.getInstance();
        sdk.initGameAdSDK(game, "1001", sdkListener);
        awaitResult();
        assertEquals("onSuccess", result);
        sdk.getVideoAdList(game, new VideoAdCallback() {
            public void onSuccess(List<String> videoIds) {
                result = videoIds.toString();
            }

            public void onFail(String msg) {
                result = msg;
            }
        });
        assertEquals("[placeholder-video]", result);
        assertEquals("4.2.0", sdk.getSDKVersion(game));
    }

    @Test
    public void cachedPluginLoadsAfterThreeSecondsAndStartsTheUpdateService() throws Exception {
        // The first init downloads the plug-in; the second finds it cached and answers only after
        // 3 seconds of main-looper time: 2 seconds leave result null and 1 more gives onSuccess,
        // followed by the update service start.
        GameSingleSDKPlatform.getInstance().initSDK(game, "1001", sdkListener);
        awaitResult();
        result = null;
        GameSingleSDKPlatform.getInstance().initSDK(game, "1001", sdkListener);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(result);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("onSuccess", result);
        assertEquals(GamePluginUpdateService.class.getName(), startedService());
        result = null;
        GameAdPlatform.getInstance().initGameAdSDK(game, "1001", sdkListener);
        awaitResult();
        result = null;
        GameAdPlatform.getInstance().initGameAdSDK(game, "1001", sdkListener);
        // The ad SDK's cached load takes the same 3 seconds, here in one idle step.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("onSuccess", result);
        assertEquals(GamePluginUpdateService.class.getName(), startedService());
    }

    /** The plug-in on the server changes after the check answered its md5, before the download. */
    private void changeServedPluginAfterCheck(String name) throws Exception {
        for (int i = 0; i < 1000 && GamePluginDownload.getPluginMd5(game).isEmpty(); i++) {
            Thread.sleep(10);
        }
        try (FileOutputStream out = new FileOutputStream(new File(served, name + ".apk"), true)) {
            out.write(1);
        }
        awaitResult();
    }

    @Test
    public void pluginThatDiffersFromTheServersMd5IsRefused() throws Exception {
        GameSingleSDKPlatform.getInstance().initSDK(game, "1001", sdkListener);
        changeServedPluginAfterCheck("PPSGameSingleSDK");
        // The mismatch ends in onFail "plugin file error" plus the init-error toast.
        assertEquals("plugin file error", result);
        assertEquals(GameConfigs.getInitErrorString(), ShadowToast.getTextOfLatestToast());
        result = null;
        game.getSharedPreferences("game_plugin", 0).edit().clear().commit();
        GameAdPlatform.getInstance().initGameAdSDK(game, "1001", sdkListener);
        changeServedPluginAfterCheck("PPSGameSingleAdSDK");
        assertEquals("plugin file error", result);
    }

    @Test
    public void unreachableServerFailsTheInit() throws Exception {
        // Binding port 0 picks a free loopback port, and closing the socket at the end of the try
        // leaves a URL that nothing listens on.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GameConfigs.PLUGIN_SERVER = "http://127.0.0.1:" + closed.getLocalPort();
        }
        GameSingleSDKPlatform.getInstance().initSDK(game, "1001", sdkListener);
        awaitResult();
        // The two SDKs report this at different steps: the single SDK as a failed download and the
        // ad SDK as a failed version check.
        assertEquals("download plugin fail", result);
        result = null;
        GameAdPlatform.getInstance().initGameAdSDK(game, "1001", sdkListener);
        awaitResult();
        assertEquals("checkPluginVersion fail", result);
    }

    @Test
    public void noFreeSpaceFailsTheInit() throws Exception {
        // A card size of 20 fails the space check right away: result is set without any wait, and
        // the same text is shown as a toast.
        Host.sdCard(20);
        GameSingleSDKPlatform.getInstance().initSDK(game, "1001", sdkListener);
        assertEquals(GameConfigs.getSpaceErrorString(), result);
        assertEquals(GameConfigs.getSpaceErrorString(), ShadowToast.getTextOfLatestToast());
        result = null;
        GameAdPlatform.getInstance().initGameAdSDK(game, "1001", sdkListener);
        assertEquals(GameConfigs.getSpaceErrorString(), result);
    }
}
