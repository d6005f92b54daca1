/*
 * Walks a game through the three SDK facades and the recharge scene under Robolectric, printing
 * each outcome with say, which also keeps it in said so later waits can look for a callback's
 * text. The order of steps matters: the servers are configured before any init, the platform init
 * answers only after the storage permission is granted through PermissionCheckActivity, and the
 * push-ad service it starts has to be built by hand from the recorded intent. The scene's XVal and
 * DRemberValue statics are set before ChongZhi is created.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GamePushAdsService;
import com.iqiyi.sdk.platform.GameUser;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.single.sdk.GameAdPlatform;
import com.selnorio.single.sdk.GameSingleSDKPlatform;
import com.selnorio.single.sdk.SDKExitCallback;
import com.selnorio.single.sdk.SDKInitListener;
import com.selnorio.single.sdk.SDKMissOrderCallback;
import com.selnorio.single.sdk.SDKPayCallback;
import com.selnorio.single.sdk.VideoAdCallback;

import es7xa.rt.XButton;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import game.scene.newAlone.ChongZhi;
import host.Host;
import main.box.data.DRemberValue;
import main.test.opalyer.OrgPlayerActivity;
import server.SdkServer;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A game's calls into the three SDKs and the recharge scene, with the host's part played by
 * Robolectric and the servers by stubs/server/SdkServer. Prints what each call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Holds every line passed to say, unindented; Host.await conditions search it for a prefix
     * such as "initPlatform:", which appears only once an init callback has run.
     */
    private final StringBuilder said = new StringBuilder();

    /**
     * Prints with a two-space indent, so callers that pass two leading spaces, as the
     * GamePlatformListener below does, come out at four.
     */
    private void say(String what) {
        System.out.println("  " + what);
        said.append(what).append('\n');
    }

    @Test
    public void run() throws Exception {
        // One local server answers both the plug-in requests, from target/plugins, and the push-ad
        // settings, and both GameConfigs URLs point at it before any init is made.
        SdkServer server = new SdkServer(new File("target/plugins"), new File("stubs/server/push_ads.json"));
        GameConfigs.PLUGIN_SERVER = server.url();
        GameConfigs.PUSH_ADS_SERVER = server.url();
        // PluginFlowTest shows a card size of 20 failing the init's space check, so 512 leaves the
        // init room to go on.
        Host.sdCard(512);
        Application app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== GamePlatform (SDK " + GamePlatform.getInstance().getSDKVersion() + ")");
        GamePlatform platform = GamePlatform.getInstance();
        // With no plug-in loaded, the login call returns GameSDKResultCode.INITSDKERROR and
        // isLogin is false, as BeforeInitTest asserts.
        say("before init: iqiyiUserLogin = " + platform.iqiyiUserLogin(game, null) + ", isLogin = " + platform.isLogin());
        // The storage permission is not granted at this point, so the init starts
        // PermissionCheckActivity, and neither callback runs until the answer below.
        platform.initPlatform(game, "1001", new GamePlatformInitListener() {
            public void onSuccess() {
                say("initPlatform: onSuccess");
            }

            public void onFail(String res) {
                say("initPlatform: onFail " + res);
            }
        });
        // Robolectric only records started activities; building PermissionCheckActivity from the
        // recorded intent gives it the same extras that the init put there.
        Intent asked = shadowOf(game).getNextStartedActivity();
        say("asked for permission: " + asked.getComponent().getShortClassName());
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, asked).setup().get();
        // The grant goes to the application before the result callback, as
        // PluginFlowTest.answerPermission does, so the app's permission state matches the answer
        // handed in.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        check.onRequestPermissionsResult(0x6E, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        say("user granted it");
        // Either init callback adds text starting with "initPlatform:", so the wait ends on
        // success or on failure alike.
        Host.await(() -> said.indexOf("initPlatform:") >= 0);

        GamePlatformListener listener = new GamePlatformListener() {
            public void loginResult(int result, GameUser user) {
                say("  loginResult " + result + ", " + user.name);
            }

            public void logout() {
                say("  logout");
            }

            public void paymentResult(int result) {
                say("  paymentResult " + result);
            }
        };
        // After a successful init these calls go to the loaded plug-in; PluginFlowTest shows
        // isLogin turning true after the login.
        say("iqiyiUserLogin = " + platform.iqiyiUserLogin(game, listener));
        say("isLogin = " + platform.isLogin());
        say("createRole = " + platform.createRole(game, "s1"));
        say("enterGame = " + platform.enterGame(game, "s1"));
        // The plug-in reports these payments with a toast, such as "unpaid: 6 on server s1, role
        // role1" for the amount form in PluginFlowTest, so the latest toast is printed next to
        // each return value.
        say("iqiyiPayment = " + platform.iqiyiPayment(game, "role1", "s1", "extra", listener)
                + ", toast " + ShadowToast.getTextOfLatestToast());
        say("iqiyiPayment(6) = " + platform.iqiyiPayment(game, 6, "role1", "s1", "extra", listener)
                + ", toast " + ShadowToast.getTextOfLatestToast());
        say("iqiyiUserLogout = " + platform.iqiyiUserLogout(game, listener));

        // The init started GamePushAdsService with the game id in its "game_id" extra; Robolectric
        // only records that start, so the service is built and started here from the same intent.
        Intent push = shadowOf(game).getNextStartedService();
        say("started " + push.getComponent().getShortClassName() + " for game " + push.getStringExtra("game_id"));
        GamePushAdsService service = Robolectric.buildService(GamePushAdsService.class, push).create()
                .startCommand(0, 1).get();
        // Waits until the service has scheduled its task; the one-second sleep then gives it time
        // to post anything early, so the count printed next is zero, as GamePushAdsServiceTest
        // expects before the task runs.
        Host.await(() -> Host.openTask(service) != null);
        Thread.sleep(1000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        say("ad settings read: " + shadowOf(notifications).size() + " notifications, the ad is set for "
                + new Date(Host.openTask(service).scheduledExecutionTime()) + "; that hour comes");
        // Running the scheduled task directly plays out the open hour without waiting for it; for
        // game 1001 it posts notification 564.
        Host.openTask(service).run();
        Notification ad = shadowOf(notifications).getNotification(564);
        say("notification 564: " + shadowOf(ad).getContentText() + " -> "
                + shadowOf(ad.contentIntent).getSavedIntent().getData());

        System.out.println("== GameSingleSDKPlatform");
        GameSingleSDKPlatform single = GameSingleSDKPlatform.getInstance();
        // Before init the single SDK answers an empty version, and this call also shows a toast,
        // which BeforeInitTest counts.
        say("before init: getSDKVersion = \"" + single.getSDKVersion(game) + "\", toast " + ShadowToast.getTextOfLatestToast());
        single.initSDK(game, "1001", new SDKInitListener() {
            public void onSuccess() {
                say("initSDK: onSuccess");
            }

            public void onFail(String msg) {
                say("initSDK: onFail " + msg);
            }
        });
        Host.await(() -> said.indexOf("initSDK:") >= 0);
        SDKPayCallback paid = new SDKPayCallback() {
            public void onSuccess() {
                say("payment: onSuccess");
            }

            public void onFail(String msg) {
                say("payment: onFail " + msg);
            }
        };
        single.payment(game, "role1", paid);
        // PluginFlowTest shows this call ending in onFail with "unpaid: 6 ALIPAY".
        single.alipay(game, 6, "role1", paid);
        single.dealMissOrder(game, new SDKMissOrderCallback() {
            public void onSuccess() {
                say("dealMissOrder: onSuccess");
            }

            public void onFail(String msg) {
                say("dealMissOrder: onFail " + msg);
            }
        });
        single.exitGame(game, new SDKExitCallback() {
            public void onSuccess() {
                say("exitGame: onSuccess");
            }

            public void onFail(String msg) {
                say("exitGame: onFail " + msg);
            }
        });
        say("getSDKVersion = " + single.getSDKVersion(game));

        System.out.println("== GameAdPlatform");
        GameAdPlatform ads = GameAdPlatform.getInstance();
        ads.showPopUpAdView(game);
        say("before init: showPopUpAdView, toast " + ShadowToast.getTextOfLatestToast());
        ads.initGameAdSDK(game, "1001", new SDKInitListener() {
            public void onSuccess() {
                say("initGameAdSDK: onSuccess");
            }

            public void onFail(String msg) {
                say("initGameAdSDK: onFail " + msg);
            }
        });
        Host.await(() -> said.indexOf("initGameAdSDK:") >= 0);
        // A one-slot array lets the anonymous callback hand the first id out; PluginFlowTest shows
        // the callback running before getVideoAdList returns, so video[0] is set by the next call
        // unless onFail ran and left it null.
        final String[] video = new String[1];
        ads.getVideoAdList(game, new VideoAdCallback() {
            public void onSuccess(List<String> videoIds) {
                video[0] = videoIds.get(0);
                say("getVideoAdList: " + videoIds);
            }

            public void onFail(String msg) {
                say("getVideoAdList: onFail " + msg);
            }
        });
        ads.showVideoAdView(game, video[0]);
        say("showVideoAdView: toast " + ShadowToast.getTextOfLatestToast());
        say("getSDKVersion = " + ads.getSDKVersion(game));
        server.stop();

        System.out.println("== ChongZhi (recharge scene)");
        // These statics are set before ChongZhi is created and initialised so the scene starts
        // from them; frame prints Folwers after each step to show how it changes.
        XVal.context = Robolectric.buildActivity(OrgPlayerActivity.class).setup().get();
        XVal.GWidth = 960;
        XVal.GHeight = 540;
        DRemberValue.device.width = 540;
        DRemberValue.device.height = 960;
        DRemberValue.Folwers = 5;
        ChongZhi scene = new ChongZhi();
        // Assigned so that the close button at the end can replace it, which the last line reads
        // back from XVal.scene.
        XVal.scene = scene;
        scene.Init();
        scene.update();
        frame("Init", scene);
        // Per the printed text this point is the count, and tapping it opens a dialog with an
        // EditText and an OK Button.
        Host.tap(397, 290);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = Host.find(dialog.getWindow().getDecorView(), EditText.class);
        Button ok = Host.find(dialog.getWindow().getDecorView(), Button.class);
        say("tap the count: dialog showing " + dialog.isShowing() + " with " + field.getText());
        // A non-numeric entry is tried first; the next line prints the toast, whether the dialog
        // stays open and what the field holds.
        field.setText("abc");
        ok.performClick();
        say("enter abc, OK: toast " + ShadowToast.getTextOfLatestToast() + ", dialog showing " + dialog.isShowing()
                + " with " + field.getText());
        field.setText("3");
        ok.performClick();
        // The scene is updated after the valid entry so that frame sees the new count.
        scene.update();
        frame("enter 3, OK", scene);
        Host.tap(600, 370);
        frame("buy", scene);
        Host.tap(480, 310);
        frame("close the result", scene);
        Host.tap(660, 150);
        say("close button: scene is now " + XVal.scene.getClass().getSimpleName());
    }

    /**
     * Reads four private ChongZhi fields by name through Host.field, so renaming any of them in
     * ChongZhi breaks every frame call.
     */
    private void frame(String step, ChongZhi scene) throws ReflectiveOperationException {
        XSprite text = Host.field(scene, "textFlowerSprite");
        XButton count = Host.field(scene, "flowerNumButton");
        XSprite success = Host.field(scene, "buyFinalSpriteSuess");
        XSprite failure = Host.field(scene, "buyFinalSpriteFail");
        say(step + ": " + text.texts + ", count " + count.draw1.texts + ", success image " + success.visible
                + ", failure image " + failure.visible + ", toast " + ShadowToast.getTextOfLatestToast()
                + ", Folwers " + DRemberValue.Folwers);
    }
}
