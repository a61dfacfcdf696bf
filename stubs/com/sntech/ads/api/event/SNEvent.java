// Stand-in for the SN ad SDK's event types: the enums WuTongSDK maps to, and the TopOn look-ups.
package com.sntech.ads.api.event;

import com.anythink.core.api.ATAdInfo;

public class SNEvent {
    public enum UserEvent { REGISTER, LOGIN }

    public enum WithdrawChannel { WECHAT }

    public enum AdType { REWARD_VIDEO, FULL_SCREEN_VIDEO, INTERSTITIAL, NATIVE, BANNER, SPLASH }

    public enum AdPlatform { CSJ, GDT, KS, OTHER }

    public static String getTopOnRealAdId(ATAdInfo atAdInfo) {
        return atAdInfo.getNetworkPlacementId();
    }

    /** TopOn's network firm ids: 15 CSJ, 8 GDT, 28 KS. */
    public static AdPlatform getTopOnRealAdPlatform(ATAdInfo atAdInfo) {
        switch (atAdInfo.getNetworkFirmId()) {
            case 15: return AdPlatform.CSJ;
            case 8: return AdPlatform.GDT;
            case 28: return AdPlatform.KS;
            default: return AdPlatform.OTHER;
        }
    }
}
