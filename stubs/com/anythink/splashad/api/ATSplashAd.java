// Stand-in for TopOn's splash ad (ad services are not rebuilt here). It loads from the placement
// id it is given: a placement fills only with an ad that setFill put there (nothing fills by
// default, and the SDK must be initialised first). A shown ad is a plain view that reports a
// click when tapped and dismisses itself after SHOW_MILLIS.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class ATSplashAd {
    public static final long SHOW_MILLIS = 5000;
    private static final Map<String, ATAdInfo> fills = new HashMap<>();

    private final String placementId;
    private final ATSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATAdInfo loaded;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** The ad that the placement fills with from now on; null empties it. */
    public static void setFill(String placementId, ATAdInfo ad) {
        fills.put(placementId, ad);
    }

    public void loadAd() {
        // The result comes on a later main-looper turn, never within loadAd, so a test must idle;
        // TopOn loads from the network instead.
        handler.post(() -> {
            if (!ATSDK.isInited()) {
                listener.onNoAdError(new AdError("SDK not initialised"));
            } else if (fills.get(placementId) == null) {
                listener.onNoAdError(new AdError("no fill for " + placementId));
            } else {
                loaded = fills.get(placementId);
                listener.onAdLoaded(false);
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        // A plain coloured view replaces the network's ad content here.
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(40, 90, 160));
        ad.setOnClickListener(v -> listener.onAdClick(loaded));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow(loaded);
        // Always dismisses after SHOW_MILLIS as not skipped; TopOn closes on the network's own
        // timer or on a skip.
        handler.postDelayed(() -> listener.onAdDismiss(loaded, new ATSplashAdExtraInfo(false)), SHOW_MILLIS);
    }

    public void onDestory() {
        // Drops the pending dismissal, so a destroyed splash gets no onAdDismiss.
        handler.removeCallbacksAndMessages(null);
    }
}
