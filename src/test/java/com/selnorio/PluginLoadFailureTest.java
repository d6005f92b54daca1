/*
 * Checks that the single-player SDK's init reports the same load failure twice: first when the
 * broken plug-in is fetched from a local SdkServer, then on a second init that the test expects to
 * use the copy kept from the first. The server hashes the file as it is on disk, so the md5 the
 * SDK gets matches and only loading can fail.
 */
package com.selnorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.single.sdk.GameSingleSDKPlatform;
import com.selnorio.single.sdk.SDKInitListener;

import host.Host;
import server.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A served plug-in whose md5 matches but which is no APK. In a class of its own: the sandbox keeps what it
 * parsed at the plug-in's path, so this runs before any good plug-in is read there.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLoadFailureTest {
    /**
     * Set by the listener to "onSuccess" or to the failure message; null means no answer yet,
     * which is what await polls for.
     */
    private String result;

    @Test
    public void pluginThatFailsToLoadFailsTheInitWhenDownloadedAndWhenCached() throws Exception {
        File served = new File("target/broken-plugins");
        served.mkdirs();
        // Any bytes that are not an APK will do; the name is the one SdkServer serves for sdk_type
        // 11.
        Files.write(new File(served, "PPSGameSingleSDK.apk").toPath(), "not an apk".getBytes("UTF-8"));
        SdkServer server = new SdkServer(served, new File("stubs/server/push_ads.json"));
        // The server listens on a random port, so the SDK must be pointed at it before initSDK
        // runs.
        GameConfigs.PLUGIN_SERVER = server.url();
        Host.sdCard(512);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKInitListener listener = new SDKInitListener() {
            public void onSuccess() {
                result = "onSuccess";
            }

            public void onFail(String msg) {
                result = msg;
            }
        };
        GameSingleSDKPlatform.getInstance().initSDK(game, "1001", listener);
        // The first init downloads over real HTTP, so the main looper is pumped with real sleeps
        // until the listener answers.
        Host.await(() -> result != null);
        assertEquals("plugin load  error", result);
        // Cleared so the next assert sees only the second init's answer.
        result = null;
        GameSingleSDKPlatform.getInstance().initSDK(game, "1001", listener);
        // Unlike the first init, this one is expected to answer from main-looper work alone, so
        // only the looper's clock is advanced 3 s and there is no wall-clock wait.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("plugin load  error", result);
        server.stop();
    }
}
