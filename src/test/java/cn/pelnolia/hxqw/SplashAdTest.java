/*
 * Checks the splash ad flow. gotoOpenAd starts TopOnSplash with the splash id and type as extras,
 * and the test builds that activity from the recorded intent. It then checks the ad container, the
 * messages to the game, the SNAdSdk reports and the return to MainActivity. ATSplashAd.setFill
 * decides for each placement whether a load fills, and idleFor past SHOW_MILLIS lets a shown ad
 * dismiss itself. levelFive is checked for the level and splash id it stores.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.sntech.ads.SNAdSdk;
import com.sntech.ads.api.event.SNEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash ad that gotoOpenAd opens, and levelFive's splash id. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends GameTestBase {
    private static final String SPLASH_ID = "b000000000101";

    /**
     * getNextStartedActivity only records the intent, so the test builds the splash activity from
     * it and idles so the load it posted runs.
     */
    private TopOnSplash openSplash(MainActivity main) {
        fromGame("gotoOpenAd", "");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TopOnSplash.class.getName(), intent.getComponent().getClassName());
        assertEquals(SPLASH_ID, intent.getStringExtra("splash_rit"));
        assertEquals("101", intent.getStringExtra("splash_type"));
        TopOnSplash splash = Robolectric.buildActivity(TopOnSplash.class, intent).setup().get();
        idle();
        return splash;
    }

    /**
     * Going back means the splash finishes itself and starts MainActivity.
     */
    private static void assertBackToGame(TopOnSplash splash) {
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filledSplashShowsReportsAndReturnsOnDismiss() {
        MainActivity main = launch(true);
        // As in WuTongSDKTest, setPermissionType 2 is sent first, and the SNAdSdk assertions below
        // depend on it.
        fromGame("setPermissionType", "2");
        ATSplashAd.setFill(SPLASH_ID, new ATAdInfo(12.5, 8, "gdt-777", "show-1"));
        TopOnSplash splash = openSplash(main);

        FrameLayout container = splash.findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        assertTrue(sent().contains("SplashAdShow "));
        assertTrue(SNAdSdk.reported.contains("onAdShow GDT gdt-777 12.5 show-1"));
        assertTrue(SNAdSdk.reported.contains("onTopOnAdShow SPLASH show-1"));
        // A click is reported but must not close the splash; only the dismiss after SHOW_MILLIS
        // does that.
        container.getChildAt(0).performClick();
        assertTrue(sent().contains("SplashAdClick "));
        assertTrue(SNAdSdk.reported.contains("onAdClick GDT gdt-777 show-1"));
        assertFalse(splash.isFinishing());

        idleFor(ATSplashAd.SHOW_MILLIS);
        // The dismiss sends gdt, the placement id, the ecpm 12.5 and splash type 101, joined by
        // ';'.
        assertTrue(sent().contains("splashAdShow gdt;gdt-777;12.5;101"));
        assertBackToGame(splash);
    }

    @Test
    public void noFillGoesStraightBackAndOtherPacksSkipTheAd() {
        MainActivity main = launch(true);
        // A null fill makes the load fail, so the splash goes straight back without SplashAdShow.
        ATSplashAd.setFill(SPLASH_ID, null);
        TopOnSplash splash = openSplash(main);
        assertFalse(sent().contains("SplashAdShow "));
        assertBackToGame(splash);

        // The message '1', and separately a cj channel, each make gotoOpenAd start no activity.
        fromGame("gotoOpenAd", "1");
        assertNull(shadowOf(main).getNextStartedActivity());
        app().channelID = "cj_hxqw";
        fromGame("gotoOpenAd", "");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static String stored(String file, String key) {
        return app().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void levelFiveStoresTheLevelAndTheSplashIdMappedForWtPacks() {
        app().channelID = "fy_hxqw";
        launch(true);
        // On this fy channel, levelFive stores level '5' and uses the message itself as the splash
        // id. On a wt channel, the message is read as a scene number and looked up in the
        // mediation placements, so 7 gives b-scene7.
        fromGame("levelFive", "b-level5");
        assertEquals("5", stored("LEVEL_NUMBER", "lvNum"));
        assertEquals("b-level5", stored("SPLASH_ADID", "splashId"));

        app().channelID = "wt_qmyqx";
        fromGame("setPermissionType", "2");
        SNAdSdk.getMediationManager().setPlacementId(SNEvent.AdType.SPLASH, 7, "b-scene7");
        fromGame("levelFive", "7");
        assertEquals("b-scene7", stored("SPLASH_ADID", "splashId"));
    }
}
