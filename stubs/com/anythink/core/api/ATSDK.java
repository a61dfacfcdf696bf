// Stand-in for the TopOn ad SDK's entry point (ad services are not rebuilt here):
// it only remembers that the app initialised it, which the splash stand-in requires.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static String appId;

    public static void init(Context context, String appId, String appKey) {
        // Only appId is kept; TopOn's own init also uses the context and app key.
        ATSDK.appId = appId;
    }

    public static boolean isInited() {
        return appId != null && !appId.isEmpty();
    }
}
