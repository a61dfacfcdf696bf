// Stand-in for TopOn's ATSplashAdExtraInfo: how a splash ad was closed.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
    public final boolean skipped;

    public ATSplashAdExtraInfo(boolean skipped) {
        this.skipped = skipped;
    }
}
