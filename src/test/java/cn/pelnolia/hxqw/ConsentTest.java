/*
 * Covers the path from launch to the game. A first launch starts the consent screen for result
 * code 1 over a visible login image. Each button's answer is handed back to MainActivity, which
 * opens a details screen, closes the app, or enters the game one second later. The details screen
 * fills each pack's names, mail and home page by channel ID, and closing it brings the consent
 * screen back. The file also covers a later launch that skips consent, the deletion of game files
 * after a version change, and where the splash ad id comes from.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/** Launch, the consent screen and its answers, the details screen, a later launch. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends GameTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowActivity.IntentForResult consentRequest(MainActivity main) {
        // Takes the next started-for-result Intent off the shadow's queue, so a later call sees
        // the one after it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServicePrivacyUI.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        return started;
    }

    /** Taps a consent button and hands the screen's answer back to MainActivity. */
    private void answer(MainActivity main, int button) {
        // Checks the request first, then builds the consent screen from that same Intent, as the
        // system would.
        Intent consent = consentRequest(main).intent;
        ServicePrivacyUI ui = Robolectric.buildActivity(ServicePrivacyUI.class, consent).setup().get();
        ui.findViewById(button).performClick();
        // Every consent button must finish the screen; otherwise MainActivity would never get its
        // result.
        assertTrue(ui.isFinishing());
        shadowOf(main).receiveResult(consent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
        // Runs whatever MainActivity posted while it handled the result.
        idle();
    }

    @Test
    public void firstLaunchShowsConsentScreenWithShippedTextsOverTheLoginImage() {
        MainActivity main = launch(false);
        ViewGroup content = main.findViewById(android.R.id.content);
        assertNotNull(main.findViewById(R.id.native_container));
        // The login image is added last to the content view, above the native container.
        View login = content.getChildAt(content.getChildCount() - 1);
        assertTrue(login instanceof ImageView && login.getVisibility() == View.VISIBLE);
        // No game runtime exists before consent.
        assertNull(game());

        ServicePrivacyUI ui = Robolectric.buildActivity(ServicePrivacyUI.class, consentRequest(main).intent).setup().get();
        // The title is the shipped string named tongYong_100066.
        assertEquals(app().getTxtById("tongYong_100066"), text(ui, R.id.spui_title));
        assertTrue(text(ui, R.id.spui_details_text).contains("《用户服务协议》和《隐私政策》"));
        assertEquals("《用户服务协议》", text(ui, R.id.spui_fwxy_btn));
        assertEquals("《隐私政策》", text(ui, R.id.spui_ystk_btn));
        assertEquals("拒绝", text(ui, R.id.spui_jujue_btn_title));
        assertEquals("同意", text(ui, R.id.spui_tonyi_btn_title));
    }

    @Test
    public void consentAnswersOpenDetailsCloseTheAppOrEnterTheGameAfterOneSecond() {
        MainActivity main = launch(false);
        answer(main, R.id.spui_fwxy_btn);
        ShadowActivity.IntentForResult details = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SPDetailsUI.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("1", details.intent.getStringExtra("type"));
        assertEquals(2, details.requestCode);

        // The consent screen is started once per launch, so each answer needs a new launch.
        MainActivity again = launch(false);
        answer(again, R.id.spui_ystk_btn);
        assertEquals("2", shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("type"));

        MainActivity agreed = launch(false);
        answer(agreed, R.id.spui_tonyi_btn);
        // Checks the delay's edge: nothing after 900 ms, and the game running at 1000 ms.
        idleFor(900);
        assertNull(game());
        idleFor(100);
        assertEquals("running", game().state);

        MainActivity refused = launch(false);
        answer(refused, R.id.spui_jujue_btn);
        assertTrue(refused.isFinishing());
        // A refusal both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        MainActivity backedOut = launch(false);
        Intent consent = consentRequest(backedOut).intent;
        ServicePrivacyUI ui = Robolectric.buildActivity(ServicePrivacyUI.class, consent).setup().get();
        // Going back without pressing any button still returns a result, and MainActivity treats
        // it by finishing.
        ui.onBackPressed();
        shadowOf(backedOut).receiveResult(consent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
        assertTrue(backedOut.isFinishing());
    }

    private String details(String channel, String type) {
        // channelID is a public field, so assigning it switches the pack that the details screen
        // fills in.
        app().channelID = channel;
        Intent intent = new Intent(app(), SPDetailsUI.class).putExtra("type", type);
        SPDetailsUI ui = Robolectric.buildActivity(SPDetailsUI.class, intent).setup().get();
        return text(ui, R.id.spdui_title_text) + "\n" + text(ui, R.id.spdui_details_text);
    }

    @Test
    public void detailsScreenFillsEachPacksNamesMailAndHomePage() {
        String service = details("wt_qmyqx", "1");
        assertTrue(service.startsWith("《用户服务协议》\n《趣味消除》用户服务协议"));
        assertTrue(service.contains("示例网络科技有限公司"));
        assertTrue(service.contains("service@mail.example") && service.contains("http://www.site-two.example"));
        // Every "{" placeholder must have been replaced.
        assertFalse(service.contains("{"));

        // The gdt network variant of the same pack has its own company and home page.
        String privacy = details("wt_qmyqx_gdt", "2");
        assertTrue(privacy.startsWith("《隐私政策》\n《趣味消除》隐私政策"));
        assertTrue(privacy.contains("示例信息技术有限公司") && privacy.contains("http://www.site-one.example"));

        assertTrue(details("zf_qmyqx", "1").contains("help@mail.example"));
        String other = details("cq_hxqw", "2");
        // A pack with no mail or home page leaves the mail line empty and has no link.
        assertTrue(other.contains("联系邮箱：\n") && !other.contains("http"));
    }

    @Test
    public void closingDetailsShowsTheConsentScreenAgain() {
        MainActivity main = launch(false);
        consentRequest(main);
        // Opens the privacy details while the consent request is still pending.
        main.showSPDetailsUI("2");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SPDetailsUI ui = Robolectric.buildActivity(SPDetailsUI.class, intent).setup().get();
        ui.findViewById(R.id.spdui_close_btn).performClick();
        assertTrue(ui.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
        // After details close, a new consent request must be in the queue.
        consentRequest(main);
    }

    @Test
    public void laterLaunchEntersTheGameWithoutConsent() {
        MainActivity main = launch(true);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("running", game().state);
        // The game's root layout sits inside the activity's native container.
        assertEquals(main.mNativeContainer, game().getRootFrameLayout().getParent());
    }

    @Test
    public void newerAppVersionDeletesDownloadedGameFiles() throws Exception {
        // The file sits where the runtime's preload path puts downloaded game files.
        File old = new File(app().getFilesDir(), "games/http/tool.egret-labs.org/Weiduan/game/old.js");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // "1" matches the app version, as sendAppVersion 1 shows in GameBridgeTest, so the file
        // stays. "0" is older, so the next launch deletes the file and stores "1".
        app().getSharedPreferences("appVersion", Context.MODE_PRIVATE).edit().putString("APPVERSION_KEY", "1").commit();
        launch(true);
        assertTrue(old.exists());

        // nativeAndroid is static and outlives the first launch, so it is reset before the second
        // one.
        MainActivity.nativeAndroid = null;
        app().getSharedPreferences("appVersion", Context.MODE_PRIVATE).edit().putString("APPVERSION_KEY", "0").commit();
        launch(true);
        assertFalse(old.exists());
        assertEquals("1", app().getSharedPreferences("appVersion", Context.MODE_PRIVATE).getString("APPVERSION_KEY", ""));
    }

    @Test
    public void splashAdIdComesFromPreferencesElseFromServerList() {
        // With no stored id, the splash id comes from serverList and is then saved under
        // SPLASH_ADID/splashId.
        launch(true).gotoOpenAd(true);
        assertEquals("b000000000101", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("splash_rit"));
        assertEquals("b000000000101", app().getSharedPreferences("SPLASH_ADID", Context.MODE_PRIVATE).getString("splashId", ""));

        // A stored id takes precedence over serverList.
        app().getSharedPreferences("SPLASH_ADID", Context.MODE_PRIVATE).edit().putString("splashId", "b-stored").commit();
        MainActivity.nativeAndroid = null;
        launch(true).gotoOpenAd(true);
        assertEquals("b-stored", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("splash_rit"));
    }
}
