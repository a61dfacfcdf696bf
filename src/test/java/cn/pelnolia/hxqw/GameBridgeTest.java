/*
 * Drives MainActivity through GameTestBase's fromGame, which sends a call as the game would, and
 * sent(), which holds what the app answered. Launching configures the game runtime, the WeChat
 * API, the ad SDK and the notification channel. The remaining tests follow one call or lifecycle
 * event each: init answers, back and exit, the splash ad on return, the permission flow and its
 * device facts, screenshots, vibration, install permission, and WeChat login and launch.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATSDK;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.sntech.ads.SNAdSdk;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Entering the game and the bridge's device and WeChat messages. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest extends GameTestBase {

    @Test
    public void enteringTheGameConfiguresTheRuntimeAndItsServices() {
        // The WeChat API is kept statically; a launch must register a new object.
        IWXAPI before = MainActivity.getIwxapi();
        MainActivity main = launch(true);
        // Game files are preloaded under the app's files folder, in a tree named after the game
        // URL's host and path.
        assertTrue(game().config.preloadPath.endsWith("/files/games/http/tool.egret-labs.org/Weiduan/game/"));
        assertTrue(game().config.immersiveMode && game().config.useCutout && !game().config.showFPS);
        assertEquals("http://tool.egret-labs.org/Weiduan/game/index.html", game().gameUrl);
        assertEquals(main.mNativeContainer, game().getRootFrameLayout().getParent());
        assertNotSame(before, MainActivity.getIwxapi());
        assertTrue(ATSDK.isInited());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("game"));
    }

    @Test
    public void initGameAnswersAndLifecycleReachTheGame() {
        MainActivity main = launch(true);
        fromGame("JS_initGame", "");
        // The first answer is the system language, then "|" and a number. Robolectric's default
        // locale is en-US.
        assertTrue(sent().get(0).matches("sendSysLanToJS en-US\\|\\d+"));
        assertTrue(sent().contains("sendAppVersion 1"));
        assertTrue(sent().contains("setChannelID wt_qmyqx"));
        // No notch message is sent with an empty argument.
        assertFalse(sent().contains("isBangsScreen "));

        fromGame("sendToNative", "ping");
        assertTrue(sent().contains("sendToJS Get message: ping"));
        // The back key is not handled locally; the game is only told about it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(sent().contains("isCloseForAndroid "));

        ViewGroup content = main.findViewById(android.R.id.content);
        // The login image is the content view's last child; JS_removeLoginIMG hides it with GONE
        // rather than removing it.
        View login = content.getChildAt(content.getChildCount() - 1);
        fromGame("JS_removeLoginIMG", "");
        assertEquals(View.GONE, login.getVisibility());

        // Activity pause and resume reach the game runtime's state.
        controller.pause();
        assertEquals("paused", game().state);
        controller.resume();
        assertEquals("running", game().state);

        // closeForAndroid stops the game, finishes the activity and kills the process.
        fromGame("closeForAndroid", "");
        assertEquals("exited", game().state);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void comingBackAfterThirtySecondsShowsSplashAd102() throws Exception {
        MainActivity main = launch(true);
        fromGame("JS_removeLoginIMG", "");
        // A full stop and restart right away must not start any splash.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.pause().saveInstanceState(new Bundle()).stop();
        // oldTime is private, so reflection sets it to 30 s ago, as if the app had been in the
        // background that long.
        Field oldTime = MainActivity.class.getDeclaredField("oldTime");
        oldTime.setAccessible(true);
        oldTime.setLong(main, System.currentTimeMillis() - 30_000);
        controller.restart().start();
        // Returning after that starts TopOnSplash with splash_type "102".
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(TopOnSplash.class.getName(), splash.getComponent().getClassName());
        assertEquals("102", splash.getStringExtra("splash_type"));
    }

    private static void clearFirstLogin() {
        // Clears the whole first-login file, so getFirstLogin returns "" and the permission flow
        // runs again.
        app().getSharedPreferences(app().FirstLogin_ADID, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void permissionTypeOneExplainsAsksThenSendsDeviceFacts() {
        MainActivity main = launch(true);
        clearFirstLogin();
        // Gives the OAID helper a known value to look for in the setOaid message.
        MdidSdkHelper.setDeviceOaid("oaid-42");
        fromGame("JS_removeLoginIMG", "");
        // Type 1 first shows an explanation dialog; the permission request follows only after it
        // is dismissed.
        fromGame("setPermissionType", "1");
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explanation).getMessage().toString().startsWith("1.用于识别设备"));
        explanation.dismiss();
        idle();

        // The tip dialog stays open while READ_PHONE_STATE is being requested, and the flag stays
        // "" until the answer comes.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设备权限使用说明", shadowOf(tip).getTitle().toString());
        assertTrue(tip.isShowing());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", app().getFirstLogin());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The result goes straight to MainActivity with the request code it used.
        main.onRequestPermissionsResult(MainActivity.REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer closes the tip dialog and sends the device facts before setPermissionEnd.
        assertFalse(tip.isShowing());
        String androidId = Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertTrue(sent().contains("setAndroidId " + androidId));
        // The udid is a 36-character UUID string, of the form GetDeviceIDUtensil makes.
        assertTrue(sent().stream().anyMatch(m -> m.matches("setUdid [0-9a-f-]{36}")));
        // 35 is the SDK level the test runs at.
        assertTrue(sent().contains("setAndroidVersion 35"));
        assertTrue(sent().contains("simulator 0"));
        // The pixels message sends width and height as decimals, each ending in .0.
        assertTrue(sent().stream().anyMatch(m -> m.matches("pixels \\d+\\.0;\\d+\\.0")));
        assertTrue(sent().contains("setOaid oaid-42"));
        assertTrue(sent().contains("setPermissionEnd "));
        // The flag is written only at the end of the flow; this launch's channel also gets the SDK
        // object and the app-create report.
        assertEquals("1", app().getFirstLogin());
        assertNotNull(app().getWtSDK());
        assertTrue(SNAdSdk.reported.contains("onApplicationCreate"));
    }

    @Test
    public void anInterruptedPermissionRequestStillFinishesTheFlow() {
        MainActivity main = launch(true);
        clearFirstLogin();
        fromGame("setPermissionType", "1");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        main.onRequestPermissionsResult(MainActivity.REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[0]);
        assertEquals("1", app().getFirstLogin());
    }

    @Test
    public void otherPermissionTypesInitialiseTheSdkAtOnce() {
        launch(true);
        clearFirstLogin();
        // Any other type skips the dialogs and initialises the SDK at once, leaving the flag
        // unset.
        fromGame("setPermissionType", "2");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(app().getWtSDK());
        assertEquals("", app().getFirstLogin());
    }

    /**
     * NATIVE graphics makes Bitmap compress and decode real, so the saved file holds a true 4×3
     * PNG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenShotSavesThePictureAndAddsItToTheGallery() {
        MainActivity main = launch(true);
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picture goes in as plain base64 without a data prefix; NO_WRAP keeps the string on
        // one line.
        fromGame("screenShot", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        File saved = new File(main.getFilesDir(), "bwdfw.png");
        assertEquals(4, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
        // Both inserts go to the external images table; only the second one's name and MIME type
        // are checked.
        assertEquals(2, inserts.size());
        for (ShadowContentResolver.InsertStatement insert : inserts) {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        }
        assertEquals("bwdfw.png", inserts.get(1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", inserts.get(1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void effectVibrationVibratesForTheGivenTime() {
        MainActivity main = launch(true);
        // The argument is the vibration time in milliseconds.
        fromGame("effectVibration", "150");
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void applyInstallReportsThePermissionAndOpensSettingsForTwo() {
        MainActivity main = launch(true);
        fromGame("applyInstall", "1");
        // Each answer is the type, then ";" and 1 or 0 for whether installs from unknown sources
        // are allowed.
        assertTrue(sent().contains("applyInstall 1;0"));
        // Type 1 only reports; type 2 also opens the unknown-sources setting while installs are
        // not allowed.
        assertNull(shadowOf(main).getNextStartedActivity());
        fromGame("applyInstall", "2");
        assertTrue(sent().contains("applyInstall 2;0"));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        fromGame("applyInstall", "2");
        assertTrue(sent().contains("applyInstall 2;1"));
    }

    @Test
    public void aliSdkDataAndAppIdGoToTheGame() {
        launch(true);
        fromGame("aliSDKToAndroid", "");
        // The game gets the application's aliSession as it stands.
        assertTrue(sent().contains("sendByAliSDKToLocal " + app().getAliSession()));
        fromGame("getAppID", "");
        // The app id is sent with ";andriod" after it, exactly as asserted.
        assertTrue(sent().contains("setAppID YOUR_WX_APP_ID;andriod"));
    }

    private static void installWeChat() {
        // A package named com.tencent.mm with one signature is enough for the package manager to
        // report WeChat as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void callWxOpensWeChatOrSaysItIsMissing() {
        MainActivity main = launch(true);
        fromGame("callWX", "");
        // Without WeChat, only a toast appears and nothing is started.
        assertEquals("您未安裝微信客戶端或未登录微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        installWeChat();
        fromGame("callWX", "");
        Intent started = shadowOf(main).getNextStartedActivity();
        // With WeChat installed, callWX starts its launcher activity.
        assertEquals("com.tencent.mm.ui.LauncherUI", started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void getWxCodeSendsAnAuthRequestThroughTheSdk() {
        launch(true);
        fromGame("getWXCode", "");
        assertEquals("您未安裝微信客戶端或未登录微信", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts and clearing the log makes the checks below see only the second
        // call.
        ShadowToast.reset();
        installWeChat();
        ShadowLog.clear();
        fromGame("getWXCode", "");
        assertNull(ShadowToast.getLatestToast());
        // The WeChat SDK logs sendReq under this tag when the auth request leaves, and that log is
        // the only trace the test can see.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq")));
    }
}
