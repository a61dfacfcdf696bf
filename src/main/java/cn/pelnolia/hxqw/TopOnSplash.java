/*
 * Loads one TopOn splash ad for the placement id and type passed in the intent extras "splash_rit"
 * and "splash_type", shows it in the layout's container, and then moves on to MainActivity. Load
 * timeout, no fill and dismissal all end in goToMainActivity, which marks the existing
 * MainActivity as coming from an ad, starts it and finishes this activity. Show and click
 * callbacks are forwarded to MainActivity's native bridge when its check passes and, in WT
 * packages, to WuTongSDK with ad type 6, which its getAdType maps to SPLASH.
 */
package cn.pelnolia.hxqw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TopOnSplash extends FragmentActivity implements ATSplashAdListener {
    private static final String TAG = "CQ_" + TopOnSplash.class.getSimpleName();
    /**
     * Filled from "splash_rit" in onCreate; it is the placement id used to build the ad and is
     * also passed to the show log.
     */
    private String splashId = "";
    FrameLayout container = null;
    /**
     * Filled from "splash_type" and echoed as the last field of the dismiss message.
     */
    private String splashType = "";
    ATSplashAd splashAd ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // On API 26 a translucent or floating theme must not keep a fixed orientation, so it is
        // cleared before super.onCreate performs that check.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setContentView(R.layout.activity_topon_splash);
        Log.i(TAG,"TopOnSplash ");
        // A missing extra leaves the field null rather than empty.
        splashId = getIntent().getStringExtra("splash_rit");
        splashType = getIntent().getStringExtra("splash_type");
        container = findViewById(R.id.splash_ad_container);

        MainActivity.tToast.showSToast("正在加载中。。。。");
        // 开屏广告加载与展示。
        splashAd = new ATSplashAd(this, splashId, this);
        if(splashAd!=null) {
            splashAd.loadAd();
        }else {
            goToMainActivity();
        }
    }

    @Override
    public void onAdLoaded(boolean b) {
        Log.i(TAG,"TopOnSplash:onAdLoaded  b = " + b);
        // The ad is shown only when the flag is false; with a null container the ad is skipped and
        // MainActivity opens instead.
        if(!b) {
            if(container==null){
                goToMainActivity();
            }else{
                splashAd.show(this, container);
            }
        }
    }

    @Override
    public void onAdLoadTimeout() {
        Log.i(TAG,"TopOnSplash:onAdLoadTimeout");
        goToMainActivity();
    }

    @Override
    public void onNoAdError(AdError adError) {
        // AdError.printStackTrace returns text here, which is appended to the log line.
        Log.i(TAG,"TopOnSplash:onNoAdError=" + adError.printStackTrace());
        goToMainActivity();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        Log.i(TAG,"TopOnSplash:onAdShow");
        if(MainActivity.getInstance().checkInftEgretNativeAndroid()){
            MainActivity.nativeAndroid.callExternalInterface("SplashAdShow", "");
        }
        // Logged with isAdvert 0, and only in CQ packages, as adShowlogForCq checks.
        adShowlogForCq(splashId, 0);
        // The raw TopOn eCPM is passed on; WuTongSDK.showAd asks the mediation manager for the
        // value it finally reports. Type 6 falls through getAdType to SPLASH.
        double ecpm = atAdInfo.getEcpm();
        if(AFApplication.getInstance().isWTPack() && AFApplication.getInstance().getWtSDK() != null) {
            AFApplication.getInstance().getWtSDK().showAd(container, atAdInfo, 6, ecpm);
        }
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        Log.i(TAG,"TopOnSplash:onAdClick");
        if(MainActivity.getInstance().checkInftEgretNativeAndroid()){
            MainActivity.nativeAndroid.callExternalInterface("SplashAdClick", "");
        }
        if(AFApplication.getInstance().isWTPack() && AFApplication.getInstance().getWtSDK() != null) {
            AFApplication.getInstance().getWtSDK().clickAd(atAdInfo, 6);
        }
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        Log.i(TAG,"TopOnSplash:onAdDismiss");
        String price_to_string = Double.toString(atAdInfo.getEcpm());
        int network_firm_id = atAdInfo.getNetworkFirmId();
        String placementId = atAdInfo.getNetworkPlacementId();
        String networkType = "";
        // Maps the network firm id to a short tag for the message; other ids are sent as decimal
        // text. Example: firm 15, placement "p1", eCPM 1.5 and splash type "a" give
        // "csj;p1;1.5;a", while firm 99 gives "99;p1;1.5;a".
        if (network_firm_id == 15) {
            networkType = "csj";
        } else if (network_firm_id == 28) {
            networkType = "ks";
        } else if (network_firm_id == 8) {
            networkType = "gdt";
        } else {
            networkType = Integer.toString(network_firm_id);
        }
        // Sent under "splashAdShow" with a lower-case s, which is a different event name from the
        // "SplashAdShow" raised in onAdShow.
        if(MainActivity.getInstance().checkInftEgretNativeAndroid()){
            MainActivity.nativeAndroid.callExternalInterface("splashAdShow", networkType+";"+placementId+";"+price_to_string + ";" + splashType);
        }
        goToMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the splash ad whichever path ended the activity, as long as the constructor in
        // onCreate ran.
        if(splashAd !=null) {
            splashAd.onDestory();
        }
    }

    public void goToMainActivity() {
        Log.i(TAG, "0805 005");
        // Acts on the existing MainActivity instance before a new intent for it is started, so
        // getInstance must not return null here.
        MainActivity.getInstance().setIsAd();
        Intent intentMain = new Intent(this, MainActivity.class);
        startActivity(intentMain);
        finish();
    }

    /**
     * Forwards show logs only for CQ packages; in all others the call does nothing.
     */
    private void adShowlogForCq(String rid, int isAdvert) {
        if(AFApplication.getInstance().isCQPack()) {
            MainActivity.getInstance().adShowlogForCq(rid, isAdvert);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "TopOnSplash:onPointerCaptureChanged");
    }

    /**
     * 通过反射调用 ActivityInfo.isTranslucentOrFloating，判断当前窗口主题是否为透明或浮动。
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Drops every orientation request under the same API 26 translucent condition, keeping the
        // orientation cleared in onCreate.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
