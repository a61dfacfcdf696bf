/*
 * Checks the WuTongSDK wrapper in two ways. First, through game messages after a launch, asserting
 * on SNAdSdk.reported and on state kept by MainActivity and the app. Second, directly on new
 * WuTongSDK instances for the code-to-enum mappings and the placement lookups. Every game-message
 * test sends setPermissionType 2 after launch; a cq channel leaves getWtSDK null, so nothing is
 * reported.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sntech.ads.SNAdSdk;
import com.sntech.ads.api.event.SNEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WuTongSDK for a WT pack, reached from the game's messages. */
@RunWith(RobolectricTestRunner.class)
public class WuTongSDKTest extends GameTestBase {

    /**
     * With the default channel, the SDK is in place once the game sends setPermissionType 2; tests
     * that need SNAdSdk reports start here.
     */
    private MainActivity launchWtGame() {
        MainActivity main = launch(true);
        fromGame("setPermissionType", "2");
        return main;
    }

    @Test
    public void withdrawalAndLoginReachTheSdk() {
        MainActivity main = launchWtGame();
        // '1.5|wx|order-9' reports 1.5, wx, WECHAT and the order id. With only two fields nothing
        // more is reported, so the count stays at 1.
        fromGame("withdrawalLog", "1.5|wx|order-9");
        assertTrue(SNAdSdk.reported.contains("onWithdraw wx 1.5 WECHAT order-9"));
        fromGame("withdrawalLog", "1.5|wx");
        assertEquals(1, SNAdSdk.reported.stream().filter(r -> r.startsWith("onWithdraw")).count());

        // OpenId sets both the activity's open id and the app's userId, and reports a LOGIN user
        // event.
        fromGame("OpenId", "openid-3");
        fromGame("Nickname", "Ann");
        assertEquals("openid-3", main.getOpenId());
        assertEquals("Ann", main.getNickname());
        assertEquals("openid-3", app().userId);
        assertTrue(SNAdSdk.reported.contains("onUserEvent LOGIN"));
    }

    @Test
    public void onlyARiskyUserIsReportedAsSimulator() {
        launchWtGame();
        // While the user is not risky, isRiskUser sends nothing; after setRiskUser(true),
        // JS_initGame sends 'simulator 20'.
        fromGame("isRiskUser", "");
        assertFalse(sent().contains("simulator 20"));
        SNAdSdk.getAdManager().setRiskUser(true);
        fromGame("JS_initGame", "");
        assertTrue(sent().contains("simulator 20"));
    }

    @Test
    public void packsWithoutTheSdkReportNothing() {
        app().channelID = "cq_hxqw";
        launch(true);
        fromGame("setPermissionType", "2");
        assertNull(app().getWtSDK());
        fromGame("withdrawalLog", "1.5|wx|order-9");
        fromGame("OpenId", "openid-3");
        assertTrue(SNAdSdk.reported.isEmpty());
    }

    @Test
    public void adTypeAndUserEventCodesMapToSdkEnums() {
        WuTongSDK sdk = new WuTongSDK();
        // Codes 0 to 6 map in this order, so code 6 gives SPLASH, the same as 0.
        SNEvent.AdType[] byCode = {SNEvent.AdType.SPLASH, SNEvent.AdType.REWARD_VIDEO, SNEvent.AdType.FULL_SCREEN_VIDEO,
                SNEvent.AdType.INTERSTITIAL, SNEvent.AdType.NATIVE, SNEvent.AdType.BANNER, SNEvent.AdType.SPLASH};
        for (int code = 0; code < byCode.length; code++) {
            assertEquals(byCode[code], sdk.getAdType(code));
        }
        assertEquals(SNEvent.UserEvent.REGISTER, sdk.getUserEvent(1));
        assertEquals(SNEvent.UserEvent.LOGIN, sdk.getUserEvent(2));
        // Apart from 1 and 2, only code 0 is checked, and it falls back to REGISTER.
        assertEquals(SNEvent.UserEvent.REGISTER, sdk.getUserEvent(0));
    }

    @Test
    public void placementLookUpsUseTheSceneElseTheDefaultId() {
        WuTongSDK sdk = new WuTongSDK();
        // A placement set for the scene wins over the default; a scene with nothing set returns
        // the default, which may be empty.
        SNAdSdk.getMediationManager().setPlacementId(SNEvent.AdType.REWARD_VIDEO, 3, "rv-3");
        SNAdSdk.getMediationManager().setPlacementId(SNEvent.AdType.BANNER, 3, "bn-3");
        assertEquals("rv-3", sdk.getRewardVideoId(3, ""));
        assertEquals("rv-3", sdk.getRewardVideoId(3, "rv-default"));
        assertEquals("", sdk.getInterstitialId(4, ""));
        assertEquals("in-default", sdk.getInterstitialId(4, "in-default"));
        assertEquals("bn-3", sdk.getBannerId(3, ""));
        assertEquals("nt-default", sdk.getNativeId(9, "nt-default"));
        assertEquals("", sdk.getSplashId(9, ""));
    }
}
