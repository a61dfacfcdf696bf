/*
 * Adapts the app's calls to SNAdSdk: initialisation, user and withdrawal events, reports of TopOn
 * ad shows and clicks, eCPM lookup, a risk check and placement-id lookups. Integer codes from
 * callers are turned into SNEvent enums by getUserEvent and getAdType. TopOnSplash reaches showAd
 * and clickAd through AFApplication.getWtSDK. The class keeps no fields of its own; the user id is
 * stored on AFApplication, and each SDK manager is fetched from SNAdSdk on every call.
 */
package cn.pelnolia.hxqw;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.sntech.ads.SNAdSdk;
import com.sntech.ads.api.event.SNEvent;

public class WuTongSDK {
    private static final String TAG = "CQ_" + WuTongSDK.class.getSimpleName();

    private void testLog(String msg) {
        Log.i(TAG, msg);
    }

    public void initSDK(Context context, String userId, String appID, String appKey) {
        Log.i(TAG, "0805 065");
        testLog("initSDK userId = " + userId + ";appID = " + appID);
        // wt_attachBaseContext runs only while AFApplication's first-login value equals the empty
        // string; onApplicationCreate runs on every call, with the application object, not the
        // passed context.
        if(AFApplication.getInstance().getFirstLogin().equals("")){
            AFApplication.getInstance().wt_attachBaseContext();
        }
        SNAdSdk.onApplicationCreate(AFApplication.getInstance());
        Log.i(TAG, "0805 066");
    }

    public void setUserId(String userId) {
        testLog("setUserId userId = " + userId);
        // Only stores the id on AFApplication; nothing is sent to SNAdSdk here.
        AFApplication.getInstance().userId = userId;
        Log.i(TAG, "0805 068");
    }

    public void onUserEvent(int userEventCode) {
        Log.i(TAG, "0805 069");
        SNEvent.UserEvent event = getUserEvent(userEventCode);
        testLog("onUserEvent event = " + event);
        SNAdSdk.getEventManager().onUserEvent(event);
        Log.i(TAG, "0805 070");
    }

    /**
     * Code 1 gives REGISTER and 2 gives LOGIN; any other code, such as 0 or 3, falls back to
     * REGISTER.
     */
    public SNEvent.UserEvent getUserEvent(int userEventCode){
        Log.i(TAG, "0805 071");
        SNEvent.UserEvent userEvent = SNEvent.UserEvent.REGISTER;
        if(userEventCode == 1) {
            userEvent = SNEvent.UserEvent.REGISTER;
        } else if(userEventCode == 2) {
            userEvent = SNEvent.UserEvent.LOGIN;
        }
        return userEvent;
    }

    public void requestPermissionsIfNeed(Activity context) {
        Log.i(TAG, "0805 072");
        Log.i(TAG, "0805 073");
    }

    public void onRequestPermissionResult(Activity context, int requestCode, String permissions[], int[] results) {
        Log.i(TAG, "0805 074");
        testLog("onRequestPermissionResult requestCode = " + requestCode);
        // Hands the permission result on to the ad manager unchanged, with the same request code,
        // permissions and results.
        SNAdSdk.getAdManager().onRequestPermissionResult(context, requestCode, permissions, results);
        Log.i(TAG, "0805 075");
    }

    public void onWithdraw(String userId, float exchange, String orderId) {
        Log.i(TAG, "0805 076");
        testLog("onWithdraw userId = " + userId + "; amount = " + exchange + ";orderId = " + orderId);
        // The channel is always WECHAT; exchange is reported as the amount and orderId is passed
        // through as given.
        SNAdSdk.getEventManager().onWithdraw(userId, exchange, SNEvent.WithdrawChannel.WECHAT, orderId);
        Log.i(TAG, "0805 077");
    }

    public void showAd(View view, ATAdInfo atAdInfo, int adType, double ecpm) {
        Log.i(TAG, "0805 078");
        // The platform, real ad id and mapped type must be worked out first, because getAdEcpm
        // needs all three along with the TopOn eCPM passed in.
        SNEvent.AdPlatform adPlatform = getAdPlatform(atAdInfo);
        String adId = SNEvent.getTopOnRealAdId(atAdInfo);
        String showId = atAdInfo.getShowId();
        SNEvent.AdType realadType = getAdType(adType);
        double realecpm = getAdEcpm(adPlatform, realadType, adId, ecpm);

        testLog("showAd adPlatform = " + adPlatform + "; adType = " + realadType + "; ecpm = " + realecpm + "; showId = " + showId);

        // Reported twice: to the event manager with the view and the eCPM from getAdEcpm, and to
        // the mediation manager with the mapped type and the raw ad info.
        SNAdSdk.getEventManager().onAdShow(view, adPlatform, adId, realecpm, showId);
        SNAdSdk.getMediationManager().onTopOnAdShow(realadType, atAdInfo);
        Log.i(TAG, "0805 079");
    }

    public void clickAd(ATAdInfo atAdInfo, int adType){
        Log.i(TAG, "0805 080");
        SNEvent.AdPlatform adPlatform = getAdPlatform(atAdInfo);
        String adId = SNEvent.getTopOnRealAdId(atAdInfo);
        String showId = atAdInfo.getShowId();
        // realadType appears only in the log line, because onAdClick takes no ad type.
        SNEvent.AdType realadType = getAdType(adType);

        testLog("clickAd adPlatform = " + adPlatform + "; adType = " + realadType + "; showId = " + showId);
        SNAdSdk.getEventManager().onAdClick(adPlatform, adId, showId);
        Log.i(TAG, "0805 081");
    }

    public double getAdEcpm(SNEvent.AdPlatform adPlatform, SNEvent.AdType adType, String adId, double ecpm) {
        Log.i(TAG, "0805 082");
        return SNAdSdk.getMediationManager().getAdEcpm(adPlatform, adType, adId, ecpm);
    }

    public SNEvent.AdPlatform getAdPlatform(ATAdInfo atAdInfo){
        Log.i(TAG, "0805 083");
        SNEvent.AdPlatform adPlatform = SNEvent.getTopOnRealAdPlatform(atAdInfo);
        return adPlatform;
    }

    public SNEvent.AdType getAdType(int adType){
        Log.i(TAG, "0805 084");
        // 1 gives reward video, 2 full-screen video, 3 interstitial, 4 native and 5 banner; every
        // other value, including 0 and the 6 sent by TopOnSplash, becomes SPLASH.
        SNEvent.AdType realadType = SNEvent.AdType.SPLASH;
        if(adType == 1) {
            realadType = SNEvent.AdType.REWARD_VIDEO;
        } else if(adType == 2) {
            realadType = SNEvent.AdType.FULL_SCREEN_VIDEO;
        } else if(adType == 3) {
            realadType = SNEvent.AdType.INTERSTITIAL;
        } else if(adType == 4) {
            realadType = SNEvent.AdType.NATIVE;
        } else if(adType == 5) {
            realadType = SNEvent.AdType.BANNER;
        } else {
            realadType = SNEvent.AdType.SPLASH;
        }
        return realadType;
    }

    public void isRiskUser() {
        Log.i(TAG, "0805 061");
        // The answer arrives through the callback rather than a return value; a risky user is
        // reported to the native bridge as "simulator" with "20", which needs
        // MainActivity.nativeAndroid to be set.
        SNAdSdk.getAdManager().isRiskUser(isRisk -> {
            Log.i(TAG, "0805 062");
            if(isRisk) {
                testLog("isRiskUser \uFF1atrue");
                Log.i(TAG, "0805 063");
                MainActivity.nativeAndroid.callExternalInterface("simulator", "20");
            } else {
                testLog("isRiskUser \uFF1afalse");
                Log.i(TAG, "0805 064");
            }
        });
    }

    /**
     * An empty adId asks the mediation manager for the placement bound to the scene tag alone,
     * while a non-empty one is passed along as the default id. adId must not be null, since equals
     * is called on it.
     */
    public String getRewardVideoId(int tag, String adId){
        Log.i(TAG, "0805 085");
        String placementId = "";
        if(adId.equals("")) {
            placementId = SNAdSdk.getMediationManager().getRewardVideoPlacementId(tag);
        } else {
            placementId = SNAdSdk.getMediationManager().getRewardVideoPlacementId(tag, adId);
        }

        testLog("getRewardVideoId sceneId = " + tag + "; defaultId = " + adId + "; placementId = " + placementId);
        Log.i(TAG, "0805 086");
        return placementId;
    }

    /**
     * Same lookup rule as getRewardVideoId, applied to interstitial placements.
     */
    public String getInterstitialId(int tag, String adId){
        Log.i(TAG, "0805 087");
        String placementId = "";
        if(adId.equals("")) {
            placementId = SNAdSdk.getMediationManager().getInterstitialPlacementId(tag);
        } else {
            placementId = SNAdSdk.getMediationManager().getInterstitialPlacementId(tag, adId);
        }

        testLog("getInterstitialId sceneId = " + tag + "; defaultId = " + adId + "; placementId = " + placementId);
        Log.i(TAG, "0805 088");
        return placementId;
    }

    /**
     * Same lookup rule, applied to banner placements; the chosen id is logged together with the
     * tag and default.
     */
    public String getBannerId(int tag, String adId){
        Log.i(TAG, "0805 089");
        String placementId = "";
        if(adId.equals("")) {
            placementId = SNAdSdk.getMediationManager().getBannerPlacementId(tag);
        } else {
            placementId = SNAdSdk.getMediationManager().getBannerPlacementId(tag, adId);
        }

        testLog("getBannerId sceneId = " + tag + "; defaultId = " + adId + "; placementId = " + placementId);
        Log.i(TAG, "0805 090");
        return placementId;
    }

    /**
     * Same lookup rule, applied to native placements.
     */
    public String getNativeId(int tag, String adId){
        Log.i(TAG, "0805 091");
        String placementId = "";
        if(adId.equals("")) {
            placementId = SNAdSdk.getMediationManager().getNativePlacementId(tag);
        } else {
            placementId = SNAdSdk.getMediationManager().getNativePlacementId(tag, adId);
        }

        testLog("getNativeId sceneId = " + tag + "; defaultId = " + adId + "; placementId = " + placementId);
        Log.i(TAG, "0805 092");
        return placementId;
    }

    /**
     * Same lookup rule, applied to splash placements; an empty default uses the tag-only lookup.
     */
    public String getSplashId(int tag, String adId){
        Log.i(TAG, "0805 093");
        String placementId = "";
        if(adId.equals("")) {
            placementId = SNAdSdk.getMediationManager().getSplashPlacementId(tag);
        } else {
            placementId = SNAdSdk.getMediationManager().getSplashPlacementId(tag, adId);
        }

        testLog("getSplashId sceneId = " + tag + "; defaultId = " + adId + "; placementId = " + placementId);
        Log.i(TAG, "0805 094");
        return placementId;
    }
}
