/*
 * Keeps the one Application object in a static field set in onCreate, together with the channel ID
 * read from the manifest meta-data CHANNEL_ID. Every pack check splits that ID on "_" again on
 * each call, so assigning channelID later changes every answer at once. It also reads the
 * first-login flag from preferences, finds text resources by name, forwards custom events, and
 * creates the wt pack's SDK object on the first initSDK call.
 */
package cn.pelnolia.hxqw;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.sntech.ads.SNAdSdk;

import java.util.Arrays;

/**
 * The app's Application. The channel ID comes from the manifest meta-data CHANNEL_ID and names
 * the pack as "<pack>_<product>[_<network>]", for instance wt_qmyqx_gdt: pack wt, product qmyqx,
 * network gdt.
 */
public class AFApplication extends Application {
    private static final String TAG = "CQ_AFApplication";
    /**
     * Null until onCreate has run.
     */
    private static AFApplication instance;

    /**
     * FirstLogin_ADID is the preferences file name and FirstLogin_ID the key inside it;
     * getFirstLogin reads them, and tests clear that file through these fields.
     */
    public final String FirstLogin_ADID = "FirstLogin_ADID";
    public final String FirstLogin_ID = "FirstLogin_ID";

    public String channelID = "";
    public String newOaid = "";
    public String userId = "";
    private String aliSession = "";
    private WuTongSDK wtSDK = null;

    public static AFApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A missing key leaves "", which makes every pack and network check false.
            channelID = info.metaData.getString("CHANNEL_ID", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no channel ID", e);
        }
    }

    public String getChannelID() {
        return channelID;
    }

    private String channelPart(int index) {
        // "wt_qmyqx" splits to [wt, qmyqx], so index 2 falls past the end and yields "";
        // "wt_qmyqx_gdt" yields gdt at index 2. An empty channel splits to a single "".
        String[] parts = channelID.split("_");
        return index < parts.length ? parts[index] : "";
    }

    private boolean isPack(String pack, String product) {
        // A null product matches any product. For "wt_qmyqx_gdt", isPack("wt", "qmyqx") is true
        // and isPack("wt", "xxlyl") is false.
        return channelPart(0).equals(pack) && (product == null || channelPart(1).equals(product));
    }

    public boolean isCJPack() {
        return isPack("cj", null);
    }

    public boolean isCQPack() {
        return isPack("cq", null);
    }

    public boolean isWTPack() {
        return isPack("wt", null);
    }

    public boolean isFyPack() {
        return isPack("fy", null);
    }

    public boolean isZFPack_qmyqx() {
        return isPack("zf", "qmyqx");
    }

    public boolean isWTPack_qmyqx() {
        return isPack("wt", "qmyqx");
    }

    public boolean isWTPack_qmyqx_gdt() {
        return isPack("wt", "qmyqx") && channelPart(2).equals("gdt");
    }

    public boolean isWTPack_xxlyl() {
        return isPack("wt", "xxlyl");
    }

    public boolean isWTPack_kxxxx() {
        return isPack("wt", "kxxxx");
    }

    public boolean isWTPack_xfxxx() {
        return isPack("wt", "xfxxx");
    }

    public boolean isWTPack_xxxyx() {
        return isPack("wt", "xxxyx");
    }

    /** Reports go to Kuaishou when the channel's network is ks. */
    public boolean isKsUp() {
        // Checks only the third part, whatever the pack is.
        return channelPart(2).equals("ks");
    }

    /** The consent and details texts, shipped as string resources named by id; "" when missing. */
    public String getTxtById(String id) {
        // getIdentifier returns 0 when no string resource has that name.
        int resId = getResources().getIdentifier(id, "string", getPackageName());
        return resId == 0 ? "" : getString(resId);
    }

    /** The first-login flag that MainActivity.updateFirstLoginID writes; "" until then. */
    public String getFirstLogin() {
        return getSharedPreferences(FirstLogin_ADID, MODE_PRIVATE).getString(FirstLogin_ID, "");
    }

    public void initSDK(String androidId) {
        // Only wt packs get an SDK object, and only on the first call; later calls change nothing,
        // and getWtSDK stays null for every other pack.
        if (isWTPack() && wtSDK == null) {
            wtSDK = new WuTongSDK();
            wtSDK.initSDK(this, androidId, "", "");
        }
    }

    public WuTongSDK getWtSDK() {
        return wtSDK;
    }

    /** The game's custom event: its name, then its values joined by "|". */
    public void sendEvent(String[] event) {
        // The array needs at least the name. {"lvl", "3", "win"} sends "lvl" with "3|win"; {"lvl"}
        // sends "lvl" with "".
        AppLog.onEvent(event[0], TextUtils.join("|", Arrays.copyOfRange(event, 1, event.length)));
    }

    public String getAliSession() {
        return aliSession;
    }

    public void wt_attachBaseContext() {
        SNAdSdk.attachBaseContext(getBaseContext());
    }
}
