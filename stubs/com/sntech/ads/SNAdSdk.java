// Stand-in for the SN ad SDK (ad and risk services are not rebuilt here): only the members that
// WuTongSDK and AFApplication call. Every report is appended to `reported`; the risk answer and
// the scene placements come from what a caller gave (setRiskUser, setPlacementId), never canned.
package com.sntech.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.sntech.ads.api.event.SNEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SNAdSdk {
    public static final List<String> reported = new CopyOnWriteArrayList<>();
    private static final AdManager adManager = new AdManager();
    private static final EventManager eventManager = new EventManager();
    private static final MediationManager mediationManager = new MediationManager();

    public static void attachBaseContext(Context context) {
        reported.add("attachBaseContext");
    }

    public static void onApplicationCreate(Application app) {
        reported.add("onApplicationCreate");
    }

    public static AdManager getAdManager() {
        return adManager;
    }

    public static EventManager getEventManager() {
        return eventManager;
    }

    public static MediationManager getMediationManager() {
        return mediationManager;
    }

    public interface RiskCallback {
        void onResult(boolean isRisk);
    }

    public static class AdManager {
        private boolean riskUser;

        public void setRiskUser(boolean riskUser) {
            this.riskUser = riskUser;
        }

        /**
         * Empty here, so no permission is requested and no result follows.
         */
        public void requestPermissionsIfNeed(Activity activity) {
        }

        public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] results) {
            reported.add("onRequestPermissionResult " + requestCode);
        }

        /**
         * Answers at once with the value last set, or false if none.
         */
        public void isRiskUser(RiskCallback callback) {
            callback.onResult(riskUser);
        }
    }

    public static class EventManager {
        public void onUserEvent(SNEvent.UserEvent event) {
            reported.add("onUserEvent " + event);
        }

        public void onWithdraw(String userId, float amount, SNEvent.WithdrawChannel channel, String orderId) {
            reported.add("onWithdraw " + userId + " " + amount + " " + channel + " " + orderId);
        }

        public void onAdShow(View view, SNEvent.AdPlatform platform, String adId, double ecpm, String showId) {
            reported.add("onAdShow " + platform + " " + adId + " " + ecpm + " " + showId);
        }

        public void onAdClick(SNEvent.AdPlatform platform, String adId, String showId) {
            reported.add("onAdClick " + platform + " " + adId + " " + showId);
        }
    }

    public static class MediationManager {
        private final Map<String, String> placements = new HashMap<>();

        public void setPlacementId(SNEvent.AdType type, int sceneId, String placementId) {
            placements.put(type + "/" + sceneId, placementId);
        }

        private String placement(SNEvent.AdType type, int sceneId, String defaultId) {
            String id = placements.get(type + "/" + sceneId);
            return id != null ? id : defaultId;
        }

        /** The stand-in has no mediation data, so the ecpm stays as TopOn gave it. */
        public double getAdEcpm(SNEvent.AdPlatform platform, SNEvent.AdType type, String adId, double ecpm) {
            return ecpm;
        }

        public void onTopOnAdShow(SNEvent.AdType type, ATAdInfo atAdInfo) {
            reported.add("onTopOnAdShow " + type + " " + atAdInfo.getShowId());
        }

        public String getRewardVideoPlacementId(int sceneId) {
            return placement(SNEvent.AdType.REWARD_VIDEO, sceneId, "");
        }

        public String getRewardVideoPlacementId(int sceneId, String defaultId) {
            return placement(SNEvent.AdType.REWARD_VIDEO, sceneId, defaultId);
        }

        public String getInterstitialPlacementId(int sceneId) {
            return placement(SNEvent.AdType.INTERSTITIAL, sceneId, "");
        }

        public String getInterstitialPlacementId(int sceneId, String defaultId) {
            return placement(SNEvent.AdType.INTERSTITIAL, sceneId, defaultId);
        }

        public String getBannerPlacementId(int sceneId) {
            return placement(SNEvent.AdType.BANNER, sceneId, "");
        }

        public String getBannerPlacementId(int sceneId, String defaultId) {
            return placement(SNEvent.AdType.BANNER, sceneId, defaultId);
        }

        public String getNativePlacementId(int sceneId) {
            return placement(SNEvent.AdType.NATIVE, sceneId, "");
        }

        public String getNativePlacementId(int sceneId, String defaultId) {
            return placement(SNEvent.AdType.NATIVE, sceneId, defaultId);
        }

        public String getSplashPlacementId(int sceneId) {
            return placement(SNEvent.AdType.SPLASH, sceneId, "");
        }

        public String getSplashPlacementId(int sceneId, String defaultId) {
            return placement(SNEvent.AdType.SPLASH, sceneId, defaultId);
        }
    }
}
