package cn.pelnolia.hxqw;

import android.util.Log;

import com.anythink.core.api.ATSDK;

/**
 * The TopOn part of the game bridge: initialises the ad SDK for the game activity.
 */
public class TopOnCollection {
    private static final String TAG = "CQ_TopOnCollection";
    private MainActivity activity = null;

    /**
     * Must be called before initEgretForTopon, which reads the server list through this activity.
     */
    public void getGameActivity(MainActivity activity) {
        this.activity = activity;
    }

    /** The SDK init that the splash ads need, with the app id and key from serverList.json. */
    public void initEgretForTopon() {
        String appId = activity.getServerListStr("toponAppId");
        String appKey = activity.getServerListStr("toponAppKey");
        Log.i(TAG, "initEgretForTopon appId = " + appId);
        ATSDK.init(activity.getApplicationContext(), appId, appKey);
    }

    public void adDestroy() {
        // After this, initEgretForTopon needs getGameActivity to be called again.
        activity = null;
    }
}
