/*
 * Hosts an Egret native game runtime inside one activity and connects it to Android services, ad
 * and analytics SDKs. onCreate clears downloaded game files when the installed version code rises,
 * covers the screen with a login image and loads the splash ad id. It then either opens the
 * privacy consent screen on first run or creates the runtime at once. initEgretNativeAndroid
 * registers named callbacks with setExternalInterface, and from then on the game drives hot
 * update, permissions, SDK start, ads, login, screenshots and vibration by calling them, while the
 * activity answers with callExternalInterface. State is shared through the static instance and
 * nativeAndroid fields and through several SharedPreferences files.
 */
package cn.pelnolia.hxqw;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pelnolia.hxqw.notifies.MyNotification;
import cn.pelnolia.hxqw.uitls.BaseActivity;
import cn.pelnolia.hxqw.uitls.GetDeviceIDUtensil;
import cn.pelnolia.hxqw.uitls.ScreenShotUtils;
import cn.pelnolia.hxqw.uitls.SecurityCheckUtil;
import cn.pelnolia.hxqw.uitls.TToast;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.sntech.ads.SNAdSdk;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes itself through the static instance field, so callbacks, dialogs and helper classes reach
 * the live activity through getInstance() rather than capturing this.
 */
public class MainActivity extends BaseActivity {

    /**
     * Reassigned in onCreate before the runtime exists, so regToWX and the getAppID callback see
     * the value assigned there, not this initial one.
     */
    public static String APP_ID = "";     // 微信id
    public static String APP_SECRET = "";
    /**
     * Request code for the consent screen; onActivityResult routes on it. Permission results
     * arrive through onRequestPermissionsResult instead, so sharing the value 1 with
     * REQUEST_READ_PHONE_STATE does not mix the two paths.
     */
    private static final int REQUESTCODE1 = 1;
    /**
     * Request code for the details screen; when it closes, onActivityResult reopens the consent
     * screen.
     */
    private static final int REQUESTCODE2 = 2;

    private final String TAG = "CQ_MainActivity";
    private String userId = "user123";
    /**
     * Null means no runtime exists; checkInftEgretNativeAndroid tests only this, and
     * runGameAfterHotUpdate sets it back to null so getIntoGame builds a fresh one.
     */
    public static EgretNativeAndroid nativeAndroid;
    /**
     * Set in onCreate; getInstance() returns null before then.
     */
    private static MainActivity instance;
    public static boolean isInvite;
    private ActionBar.LayoutParams params;
    /**
     * Empty means gotoTopOnSplashAd launches nothing; filled from preferences, serverList.json or
     * the levelFive callback.
     */
    private String splashAdID = "";

    private ImageView image;
    private Vibrator vibrator;
    private Context context = null;
    private boolean isRegistered = false;
    private String deviceId = "";
    private String androidId = "";
    public String androidVersion = "";
    /**
     * True once an activity other than MainActivity or the delegate ad activity has started, so
     * returning from it does not trigger the background-return splash ad.
     */
    private boolean isAd = false;
    private Application.ActivityLifecycleCallbacks activityListener;
    /**
     * Taken from serverList.json; jlyqInit only continues when it is "0", and adShowlogForCq tests
     * it for "1". Stays empty if the runtime failed to initialise.
     */
    private String adDataReport = "";
    public String hotUpdateUrl = "";
    public String versionJsonUrl = "";
    private String forceUpdateUrl = "";
    /**
     * Installed version code, stored in onCreate and sent to the game as sendAppVersion during
     * JS_initGame.
     */
    private int appVersion = 0;
    private HotUpdate hotUpdate = null;
    /**
     * Directory under the app files dir where the runtime preloads game files and where HotUpdate
     * writes; derived from initGameUrl in onCreate.
     */
    private String gamePath = "";
    private String initGameUrl = "http://tool.egret-labs.org/Weiduan/game/index.html";

    public MyNotification myNotification = null;//通知栏
    /**
     * Key and file name under which the last seen version code is kept as a string, read by
     * getLocatAppVersion and written by updateAppVersionCode.
     */
    private String APPVERSION_KEY = "APPVERSION_KEY";
    private String APPVERSION_PREFERENCES = "appVersion";

    /**
     * Guards AFApplication.initSDK so it runs once per pass; cleared after the call and set back
     * to true by each setPermissionType message.
     */
    private boolean isInitSDK = true;

    /**
     * Preference file and key for the stored level, written by the levelFive callback.
     */
    private String LEVEL_NUMBER = "LEVEL_NUMBER";
    private String LV_NUM = "lvNum";
    /**
     * Preference file and key for the persisted splash ad id.
     */
    private String SPLASH_ADID = "SPLASH_ADID";
    private String SPLASH_ID = "splashId";
    /**
     * Time MainActivity last saved its state, taken as the moment it left the foreground; compared
     * against the next start to measure time away.
     */
    private long oldTime;
    /**
     * Stays true until the game sends JS_removeLoginIMG; while true, the background-return splash
     * is suppressed and setPermissionEnd is not sent.
     */
    private boolean islogin = true;
    public static TToast tToast;

    /**
     * requestPermissions passes this code for every permission it asks for, whatever the
     * permission is.
     */
    public static final  int REQUEST_READ_PHONE_STATE = 1;
    public static final  int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    public static final  int REQUEST_ACCESS_COARSE_LOCATION = 3;
    /**
     * Set asynchronously once the decor view reports a non-empty cutout, then reported to the game
     * as isBangsScreen in JS_initGame.
     */
    private boolean isBangsScreen = false;

    /**
     * Time of the latest activity start seen by the lifecycle listener or of an explicit
     * updateShowAdTime call; read by other classes through getShowAdTime.
     */
    private long showAdTime = 0;
    private TopOnCollection topOnCollection = null;
    /**
     * Kept only for other classes through getIsFirstLoad and setIsFirstLoad.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Containers from activity_main; mNativeContainer receives the runtime's root view, the others
     * are handed out to ad code through getters.
     */
    public FrameLayout mExpressContainer;
    public FrameLayout mNativeContainer;
    public FrameLayout mBannerContainer;

    private String mOpenId = "";
    private String mNickname = "";
    private int mSex = 0;

    /**
     * Set only when AppLog.init runs in jlyqInit; until then jlyqEvent drops every event.
     */
    private boolean isJlyqInit = false;
    private boolean isCSJReg = false;
    /**
     * Not read or written by the code shown here.
     */
    private boolean isPermiss = false;

    private wxCollection wxColle;


    /**
     * Returns the most recently created activity.
     */
    public static MainActivity getInstance(){
        return instance;
    }

    /**
     * Pairs a runtime permission with the explanation shown above the system prompt while it is
     * requested.
     */
    class PermissionInfo{
        public String permission;    //权限名称
        public String tipTxt;    //权限申请弹窗的提示文字

        PermissionInfo(String permission, String tipTxt){
            this.tipTxt = tipTxt;
            this.permission = permission;
        }
    }

    /**
     * Explanation dialog shown while the system prompt is up; dismissed and cleared in
     * onRequestPermissionsResult.
     */
    AlertDialog m_permissioDialog = null;      //权限申请弹窗
    /**
     * Walked in order by requestPermissions; adding an entry adds one more explanation-and-request
     * step before the walk completes.
     */
    private PermissionInfo[] m_PermissionInfo = new PermissionInfo[]{
            new PermissionInfo(Manifest.permission.READ_PHONE_STATE, "用于识别设备，保证账号登录和问题排查")
    };
    /**
     * Index of the next entry in m_PermissionInfo; it is never reset, so the walk runs once per
     * activity instance and later "1" messages do nothing.
     */
    private int m_PermissionCount = 0;     //权限申请次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the base class start-up ahead of the ad SDK request and content inflation.
        super.onCreate(savedInstanceState);
        // Lets the ad SDK request any permissions it needs before the game's own permission walk.
        SNAdSdk.getAdManager().requestPermissionsIfNeed(this);
        setContentView(R.layout.activity_main);

        // Looked up before the runtime exists because initEgretNativeAndroid adds the runtime view
        // to mNativeContainer.
        mExpressContainer = findViewById(R.id.express_container);
        mNativeContainer = findViewById(R.id.native_container);
        mBannerContainer = findViewById(R.id.banner_container);

        // Both must be set before updateLocalAppVersion, which reaches SharedPreferences through
        // context, and before anything calls getInstance().
        instance = this;
        context = this;
        gamePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "games" + "/";//默认路径
        gamePath = gamePath + getFileDirByUrl(initGameUrl);
        // Runs before the runtime is created, because it may delete the directory the runtime is
        // about to preload from.
        updateLocalAppVersion(gamePath);

        tToast = new TToast(this);
        topOnCollection = new TopOnCollection();
        topOnCollection.getGameActivity(this);

        wxColle = new wxCollection();
        // Stored id from an earlier run wins; only when it is empty is the serverList.json value
        // used.
        splashAdID = getSplashAdID();

        Log.i(TAG, "0805 020");
        if(splashAdID.equals("")){
            Log.i(TAG, "0805 018");
            getServerListSplashId();//从serverlist中取
            Log.i(TAG, "0805 019");
        }
        Log.i(TAG, "0805 021");

        APP_ID = "YOUR_WX_APP_ID";
        APP_SECRET = "YOUR_WX_APP_SECRET";

        // An empty first-login flag means consent has not been given, so the consent screen opens
        // and the runtime is created later from onActivityResult; otherwise the runtime starts
        // now.
        if(AFApplication.getInstance().getFirstLogin().equals("")){
            Log.i(TAG, "0805 013");
            showServiceprivacyUI();
            Log.i(TAG, "0805 014");
        }else{
            Log.i(TAG, "0805 015");
            getIntoGame();
            Log.i(TAG, "0805 016");
        }
        // Adds the cover image in both branches; it stays above the game until JS_removeLoginIMG
        // calls gameStartEnd.
        startGame();
        // Registered after the runtime decision so the lifecycle listener sees MainActivity's own
        // first start.
        appActivityListener();

        //控制屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Sent to the game later as setAndroidVersion, e.g. "28".
        androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //刘海屏显示手机设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = getWindow().getDecorView();
            // Posting defers the check until the decor view is attached; before that
            // getRootWindowInsets returns null.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            List<Rect> rects = displayCutout.getBoundingRects();
                            // Any bounding rectangle at all marks the screen as notched; its size
                            // and position are not used.
                            if (rects != null && rects.size() > 0) {
                                isBangsScreen = true;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the runtime only if none exists, so the consent path, restarts and onCreate can all
     * call it without building a second one.
     */
    public void getIntoGame(){
        if (!getInstance().checkInftEgretNativeAndroid()) {
            getInstance().initEgretNativeAndroid();
        }
    }

    private void appActivityListener(){
        // Registered on the Application so it also sees ad activities started from this one; the
        // reference is kept so onDestroy can unregister it.
        getApplication().registerActivityLifecycleCallbacks(activityListener = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG, "onActivityCreated Activity name="+activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i(TAG, "onActivityStarted Activity name="+activity.getLocalClassName() +", isAd=" + isAd);
                // Any class name containing MainActivity counts as the game scene.
                if(activity.getLocalClassName().equals("MainActivity") || activity.getLocalClassName().contains("MainActivity")){//游戏主场景
                    Log.i(TAG, "onActivityStarted oldTime=" + oldTime +", isAd=" + isAd);
                    // Example: state saved at 100 s, started again at 131 s, time is 31, which is
                    // at least 30, so splash type "102" is shown if the login image is already
                    // gone. A return from an ad skips the check.
                    if(!isAd) {
                        Integer time = Long.valueOf(System.currentTimeMillis() - oldTime).intValue() / 1000;
                        if(time >= 30) {
                            Log.i(TAG, "showSplash:new");
                            if (!islogin) {
                                gotoTopOnSplashAd("102");
                            }
                        }
                    }
                    // Cleared on every MainActivity start so only an ad seen since the previous
                    // start suppresses the splash.
                    isAd = false;
                }else if(activity.getLocalClassName().equals("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity")){//穿山甲等的其他广告
                    Log.i(TAG, "onActivityStarted Activity name="+activity.getLocalClassName() +", isAd=" + isAd);
                    return;
                }else{
                    // Any other activity is treated as an ad, so the next MainActivity start does
                    // not count as a return from background.
                    isAd = true;
                }
                showAdTime = System.currentTimeMillis();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed Activity name="+activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "onActivityPaused Activity name="+activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i(TAG, "onActivityStopped Activity name="+activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i(TAG, "onActivitySaveInstanceState Activity name="+activity.getLocalClassName());
                // Saving state is used as the moment the game left the foreground; oldTime is
                // stamped only for MainActivity.
                if(activity.getLocalClassName().equals("MainActivity") || activity.getLocalClassName().contains("MainActivity")) {
                    oldTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "onActivityDestroyed Activity name="+activity.getLocalClassName());
            }
        });
    }

    /**
     * 根据地址获得目录路径
     *
     */
    private static String getFileDirByUrl(String serverUrl) {
        serverUrl = serverUrl.substring(0, serverUrl.lastIndexOf(0x2f) + 1);
        // Only the scheme separator becomes a single '/', giving "http/host:8080/a/".
        serverUrl = serverUrl.replaceFirst("://", "/");
        // Remaining colons, such as a port separator, become "#0A", giving "http/host#0A8080/a/".
        serverUrl = serverUrl.replace(":", "#0A");
        return serverUrl;
    }

    /**
     * Reports whether a runtime object exists, not whether it started: nativeAndroid is assigned
     * before the OpenGL check and initialize, so a runtime that failed either still counts as
     * present.
     */
    public boolean checkInftEgretNativeAndroid(){
        if(nativeAndroid == null){
            Log.i(TAG, "checkInftEgretNativeAndroid:false");
            return false;
        }else{
            Log.i(TAG, "checkInftEgretNativeAndroid:true");
            return true;
        }
    }

    /**
     * Order matters: construct, check OpenGL, configure, register callbacks, then initialize, so
     * every named callback exists before game script can call it. An early return on failure skips
     * the view, login registration, notification and adDataReport, which then stays empty and
     * stops jlyqInit.
     */
    private void initEgretNativeAndroid() {
        Log.i(TAG, "jin_ru initEgretNativeAndroid()");
        nativeAndroid = new EgretNativeAndroid(this);

        //判断是否支持opengl es 2.0
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Log.i(TAG, "0805 017");

        /**
         * 设置调试选项
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        /**
         * 启用平板下方沉浸模式
         */
        nativeAndroid.config.immersiveMode = true;
        /**
         * 启用刘海屏模式
         */
        nativeAndroid.config.useCutout = true;

        /**
         * 设置预加载目录译文路径地址
         */
        nativeAndroid.config.preloadPath = gamePath;
        // Must run before initialize so the game never calls a name that is not yet registered.
        setExternalInterfaces();

        if (!nativeAndroid.initialize(initGameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        //渲染页面和按钮
        params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.FILL_HORIZONTAL|Gravity.FILL_VERTICAL;
        // The runtime view goes into mNativeContainer, which the cover image added by startGame
        // overlays until gameStartEnd.
        mNativeContainer.addView(nativeAndroid.getRootFrameLayout());

        wxColle.regToWX(this, APP_ID);
        // Skipped for the CJ pack, where myNotification stays null.
        initNotification();

        // A missing asset gives an empty string, the JSONObject constructor then throws, and
        // adDataReport keeps its earlier value.
        String settingStr = getFromAssets("game/resource/globleconfig/serverList.json");
        try {
            adDataReport = new JSONObject(settingStr).get("adDataReport").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "li_kai initEgretNativeAndroid()");
    }

    /**
     * Builds the notification helper only outside the CJ pack.
     */
    private void initNotification(){
        if (AFApplication.getInstance().isCJPack()) {
            return;
        }
        myNotification = new MyNotification(this);
    }

    /**
     * Each call adds a new cover ImageView and repoints image to it, so after a restart
     * gameStartEnd hides only the newest cover.
     */
    private void startGame(){
        params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.FILL_HORIZONTAL|Gravity.FILL_VERTICAL;
        image = new ImageView(this);
        // 保持图片原始宽高比缩放，实现图片裁剪，全屏显示图片
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.login_background);

        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // Only on Xiaomi devices running Android P or later is the window laid out into the cutout
        // along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TextUtils.equals(manufacturer, "xiaomi")) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        // addContentView places the image above activity_main, hiding the containers beneath it.
        addContentView(image, params);
    }

    /**
     * 根据AppVersion更新本地文件
     */
    private void updateLocalAppVersion(String localGamePath) {
        appVersion = getAppVersion(this);
        int localAppVersion = getLocatAppVersion();
        if (appVersion > localAppVersion) {
            File gamePayh = new File(localGamePath);
            deleteFile(gamePayh);
        }
        updateAppVersionCode(appVersion);
    }

    /*
        删除本地已下载文件
     */
    public void deleteFile(File dir) {
        if (dir != null && dir.exists()) {
            for(File file : dir.listFiles()) {
                String name = dir.getName();
                System.out.println(name);
                if(file.isDirectory()){
                    deleteFile(file);
                } else{
                    file.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * 获取AppVersion
     * @param context
     * @return
     */
    public int getAppVersion(Context context) {
        int versionCode = 0;
        try{
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                versionCode = (int) packageInfo.getLongVersionCode();
            }else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 更新AppVersion
     * @param appVersonValue
     */
    private void updateAppVersionCode(int appVersonValue) {
        SharedPreferences shared = context.getSharedPreferences(APPVERSION_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        String versionValue = Integer.toString(appVersonValue);
        editor.putString(APPVERSION_KEY, versionValue);
        editor.commit();
    }

    /**
     * 获取本地AppVersion
     * @return
     */
    private int getLocatAppVersion() {
        int localAppVersioValue = 0;
        try {
            SharedPreferences shared = context.getSharedPreferences(APPVERSION_PREFERENCES, MODE_PRIVATE);
            String localAppVerison = shared.getString(APPVERSION_KEY, "");
            if (localAppVerison != "") {
                localAppVersioValue = Integer.parseInt(localAppVerison);
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.toString());
        }
        return localAppVersioValue;
    }

    /**
     * JS_openWebView opens whatever URL was last set here.
     */
    public void setForceUpdateUrl(String url) {
        forceUpdateUrl = url;
    }

    /**
     * 游戏启动结束
     */
    public void gameStartEnd() {
        image.setVisibility(View.GONE);
    }

    /**
     * True launches splash type "101"; false does nothing.
     */
    public void gotoOpenAd(boolean isAd){
        Log.i(TAG, "0805 027");
        if(isAd){
            Log.i(TAG, "0805 028");
            gotoTopOnSplashAd("101");
        }
        Log.i(TAG, "0805 029");
    }

    /**
     * 开始热更新
     */
    public void starHotUpdate(String updateHttpUrl) {
        String [] httpUurl = updateHttpUrl.split("\\|");
        versionJsonUrl = httpUurl[0];
        hotUpdateUrl = httpUurl[1];
        hotUpdate = new HotUpdate(this, gamePath, hotUpdateUrl, versionJsonUrl);
        hotUpdate.doLoadGame();
    }

    /**
     * 热更新提示框点击重试后触发
     */
    public void reUpdate() {
        if (hotUpdate != null) {
            hotUpdate.doLoadGame();
        }
    }

    /**
     *
     *热更新完成后询问重启游戏更新框
     */
    public void runGameAfterHotUpdate() {
        Log.v(TAG, "runGameAfterHotUpdate");
        if (getInstance().checkInftEgretNativeAndroid()) {
            nativeAndroid.exitGame();
            nativeAndroid = null;
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        getIntoGame();
        startGame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "MainActivity:onPause==============");
        AFApplication.getInstance().isCQPack();
        // Pause and resume are forwarded only when a runtime exists, which is not yet the case
        // while the consent screen is open.
        if (getInstance().checkInftEgretNativeAndroid()) {
            Log.i(TAG, "0805 001");
            nativeAndroid.pause();
            Log.i(TAG, "0805 002");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "MainActivity:onResume==============");
        if (getInstance().checkInftEgretNativeAndroid()) {
            Log.i(TAG, "0805 003");
            nativeAndroid.resume();
            Log.i(TAG, "0805 004");
        }
    }

    /**
     * Back is always consumed; the runtime, if present, is told through isCloseForAndroid, and the
     * app only exits when the game calls closeForAndroid.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //按下返回键
            case KeyEvent.KEYCODE_BACK:
                if (getInstance().checkInftEgretNativeAndroid()) {
                    nativeAndroid.callExternalInterface("isCloseForAndroid", "");//按下返回键
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each name is a function the game script can call with one string; several values are packed
     * into that string with '|' or ';'.
     */
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Echoes the message back through sendToJS.
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        //游戏初始化
        nativeAndroid.setExternalInterface("JS_initGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "0805 022");
                // Sends "language-country|elapsed ms since boot", e.g. "zh-CN|5234110".
                String language = getCurrentLanguage();
                long currentTime = SystemClock.elapsedRealtime();
                nativeAndroid.callExternalInterface("sendSysLanToJS", language + "|" + currentTime);
                Log.i(TAG, "0805 058");
                if (AFApplication.getInstance().isWTPack()) {
                    if (AFApplication.getInstance().getWtSDK() != null) {
                        Log.i(TAG, "0805 059");
                        AFApplication.getInstance().getWtSDK().isRiskUser();
                        Log.i(TAG, "0805 060");
                    }
                }
                // Only a notch already detected by the posted check in onCreate is reported; a
                // later detection is not re-sent.
                if(isBangsScreen){
                    nativeAndroid.callExternalInterface("isBangsScreen", "");
                }
                nativeAndroid.callExternalInterface("sendAppVersion", String.valueOf(appVersion));
                nativeAndroid.callExternalInterface("setChannelID",AFApplication.getInstance().getChannelID());
                Log.i(TAG, "0805 024");
            }
        });

        nativeAndroid.setExternalInterface("JS_startUpdate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                starHotUpdate(message);
            }
        });

        nativeAndroid.setExternalInterface("JS_reUpdate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                reUpdate();
            }
        });
        nativeAndroid.setExternalInterface("JS_openWebView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // Ignores the message and opens forceUpdateUrl; exceptions from starting the
                    // viewer are logged.
                    openWebView(forceUpdateUrl);
                } catch (Exception e) {
                    Log.v(TAG, "JS_openWebView Exception" + e);
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("JS_restart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    runGameAfterHotUpdate();
                } catch (Exception e) {
                    Log.v(TAG, "JS_restart Exception" + e);
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("JS_removeLoginIMG", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "0805 025");
                try {
                    // Cleared before the image is hidden, enabling both the background-return
                    // splash and setPermissionEnd.
                    islogin = false;
                    gameStartEnd();
                    Log.i(TAG, "0805 026");
                } catch (Exception e) {
                    Log.v("EgretNative", "JS_removeLoginIMG Exception" + e);
                    e.printStackTrace();
                }
            }
        });

        //上报自定义事件，参数为数组形式
        nativeAndroid.setExternalInterface("uploadEventDoc", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Example "levelUp|3" gives ["levelUp","3"], passed whole to sendEvent; an empty
                // message splits to one empty element and is dropped.
                String [] parameter = message.split("\\|");
                if (parameter[0]!=null && !parameter[0].equals("")) {
                    AFApplication.getInstance().sendEvent(parameter);
                }
            }
        });

        nativeAndroid.setExternalInterface("getWXCode", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                loginWX();
            }
        });

        nativeAndroid.setExternalInterface("closeForAndroid", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "closeForAndroid");
                closeActivity();
            }
        });

        nativeAndroid.setExternalInterface("jlyqInit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "jlyqInit s = " + message);
                // An empty or null message marks a new registration, so jlyqInit reports register
                // and purchase events; anything else leads to a login event.
                if (message == null || message.equals("")) {
                    isRegistered = true;
                }
                jlyqInit();
            }
        });

        nativeAndroid.setExternalInterface("cpszc", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                AFApplication.getInstance().isCQPack();
            }
        });

        nativeAndroid.setExternalInterface("withdrawalLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "withdrawalLog, s = " + message);
                // Expects "amount|type|remark", e.g. "1.5|cash|first" gives amount 1.5, type
                // "cash", remark "first"; fewer than three parts is ignored.
                if (message != null && !message.equals("")) {
                    Log.i(TAG, "withdrawalLog, s1 = " + message);
                    if (AFApplication.getInstance().isWTPack()) {
                        if (AFApplication.getInstance().getWtSDK() != null) {
                            Log.i(TAG, "withdrawalLog, s2 = " + message);
                            String[] parmeter = message.split("\\|");
                            if (parmeter.length >= 3) {
                                Log.i(TAG, "withdrawalLog, s3 = " + message);
                                float amount = new Float(parmeter[0]);
                                String type = parmeter[1];
                                String remark = parmeter[2];
                                AFApplication.getInstance().getWtSDK().onWithdraw(type, amount, remark);
                            }
                        }
                    }
                }
            }
        });

        nativeAndroid.setExternalInterface("customizeEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (message != null && !message.equals("")) {
                    // Forwards the message as an event name with value "1", only for the CQ or Fy
                    // packs and only once jlyqInit has started AppLog.
                    if (AFApplication.getInstance().isCQPack() || AFApplication.getInstance().isFyPack()) {
                        jlyqEvent(message, "1");
                    }
                }
            }
        });

        //达到关卡5
        nativeAndroid.setExternalInterface("levelFive", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Level 5 is stored even when no splash id accompanies it.
                updatePlayerLv(5);
                if (message != null && !message.equals("")) {
                    setSplashAdID(message);
                } else {
                    Log.e(TAG, "SplashAd id is null");
                }
            }
        });

        //获取APPID
        nativeAndroid.setExternalInterface("getAppID", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Replies with the app id followed by the fixed suffix ";andriod".
                nativeAndroid.callExternalInterface("setAppID", APP_ID + ";andriod");
            }
        });

        //sdk登录成功后微信登录后获取微信的OpenId
        nativeAndroid.setExternalInterface("OpenId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Stores the open id, then reports login event type 2 with it.
                if (message != null && !message.equals("")) {
                    MainActivity.getInstance().setOpenId(message);
                    MainActivity.getInstance().loginEvent(2);
                }
            }
        });

        //获取微信Nickname
        nativeAndroid.setExternalInterface("Nickname", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (message != null && !message.equals("")) {
                    MainActivity.getInstance().setNickname(message);
                }
            }
        });

        //登录次数统计
        nativeAndroid.setExternalInterface("loginCount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                loginCount();
            }
        });

        //初始化SDK的权限控制
        //1:按照游戏步骤，去请求不同权限
        //其他:直接初始化SDK
        nativeAndroid.setExternalInterface("setPermissionType", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Resets isInitSDK on each non-empty message, so a non-"1" message starts the SDK
                // again every time it arrives.
                if (message != null && !message.equals("")) {
                    isInitSDK = true;
                    getPermission(message);
                    if (AFApplication.getInstance().isWTPack()) {
                        if (AFApplication.getInstance().getWtSDK() != null) {
                            AFApplication.getInstance().getWtSDK().requestPermissionsIfNeed(getInstance());
                        }
                    }
                }
            }
        });

        //游戏震动
        nativeAndroid.setExternalInterface("effectVibration", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if(message != null && !message.equals("")){
                    // The message is parsed as a long and handed to TToast with the vibrator; a
                    // non-numeric value throws.
                    tToast.effectVibration(vibrator, Long.parseLong(message));
                }
            }
        });

        //支付宝SDK获取数据并共享给Java往EGret发
        nativeAndroid.setExternalInterface("aliSDKToAndroid", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Relays the session kept on AFApplication back to the game.
                String aliSDK_ToLocal_data = AFApplication.getInstance().getAliSession();
                nativeAndroid.callExternalInterface("sendByAliSDKToLocal", aliSDK_ToLocal_data);
            }
        });

        nativeAndroid.setExternalInterface("screenShot", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "shotBitmap = " + message);
                // The message is decoded into a Bitmap by ScreenShotUtils, then saved and
                // published by scanFile.
                Bitmap shotBitmap = ScreenShotUtils.stringToBitmap(message);
                scanFile(instance, shotBitmap);
            }
        });

        nativeAndroid.setExternalInterface("callWX", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                playWx();
                Log.i(TAG, "callWX");
            }
        });

        //Web请求安装权限开关设置，1请求安装权限，2跳转到安装权限设置页面
        nativeAndroid.setExternalInterface("applyInstall", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Empty messages are ignored; "1" only checks, "2" also opens the
                // install-permission settings.
                if (message != null && !message.equals("")) {
                    applyInstall(message);
                }
            }
        });

        nativeAndroid.setExternalInterface("isRiskUser", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (AFApplication.getInstance().isWTPack()) {
                    if (AFApplication.getInstance().getWtSDK() != null) {
                        AFApplication.getInstance().getWtSDK().isRiskUser();
                    }
                }
            }
        });

        //开屏广告
        nativeAndroid.setExternalInterface("gotoOpenAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // "1" means no splash; an empty or any other message shows splash type "101".
                if (message != null && !message.equals("")) {
                    if (message.equals("1")) {
                        Log.i(TAG, "0805 023");
                        gotoOpenAd(false);
                    }else{
                        Log.i(TAG, "0805 023");
                        gotoOpenAd(true);
                    }
                }else{
                    Log.i(TAG, "0805 023");
                    gotoOpenAd(true);
                }
            }
        });

        // The login and ad helpers register their own callbacks after these, on the nativeAndroid
        // field assigned before this method ran.
        wxColle.initWxForEgret();

        if(topOnCollection != null) {
            topOnCollection.initEgretForTopon();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the lifecycle listener so the Application does not keep this activity alive
        // or keep calling it.
        getApplication().unregisterActivityLifecycleCallbacks(activityListener);
        if(topOnCollection != null){
            topOnCollection.adDestroy();
        }
    }

    /**
     * Picks a device id: IMEI on O through P, getDeviceId below O, none above P; the ANDROID_ID
     * setting fills in when that leaves null or empty. Reporting continues only when adDataReport
     * is "0".
     */
    private void jlyqInit() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        deviceId = telephonyManager.getImei();
                    } else {
                        deviceId = telephonyManager.getDeviceId();
                    }
                }
            } catch (Exception e) {
            }
        }

        // Also covers Android Q and later, where the branch above leaves deviceId at its earlier
        // value.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        if (!adDataReport.equals("0")) {
            return;
        }

        // The CQ pack only sets the user id and clears the registration flag; AppLog is not
        // initialised here, so isJlyqInit stays false.
        if (AFApplication.getInstance().isCQPack()) {
            AppLog.setUserUniqueID(deviceId);
            if (isRegistered) {
                isRegistered = false;
            }
        } else {
            String jlyqAppid = getServerListStr("jlyqAppid");
            String jlyqAppName = getServerListStr("jlyqAppName");
            // Both jlyqAppid and jlyqAppName must be present in serverList.json, otherwise nothing
            // is reported.
            if (!jlyqAppid.equals("") && !jlyqAppName.equals("")) {
                InitConfig config = new InitConfig(jlyqAppid, AFApplication.getInstance().channelID);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                config.setAppName(jlyqAppName);
                AppLog.setUserUniqueID(deviceId);
                AppLog.init(this, config);
                isJlyqInit = true;
                if (isRegistered) {
                    GameReportHelper.onEventRegister("wechat", true);
                    // A new registration also reports one fixed purchase with these constant
                    // values.
                    GameReportHelper.onEventPurchase(
                            "gift",
                            "flower",
                            "008",
                            1,
                            "wechat",
                            "¥",
                            true,
                            1
                    );
                    isRegistered = false;
                } else {
                    GameReportHelper.onEventLogin("wechatlogin", true);
                }
            }
        }

    }

    /**
     * 实时转化
     */
    private void jlyqEvent(String eventName, String value) {
        if (eventName != null && !eventName.equals("") && value != null && !value.equals("")) {
            if (!isJlyqInit) {
                return;
            }
            Log.i(TAG, "jlyqEvent begin");
            AppLog.onEvent(eventName, value);
        }
    }

    private void cpsJlyqInit(){
        AFApplication.getInstance().isCQPack();
    }

    /**
     * 打开链接(打开浏览器)
     *
     * @param url
     */
    private void openWebView(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    /**
     * Exits the runtime, finishes and kills the process, which also discards the static
     * nativeAndroid and instance so the next launch starts without them.
     */
    public void closeActivity() {
        if (getInstance().checkInftEgretNativeAndroid()) {
            nativeAndroid.exitGame();
        }
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 获取当前系统语言
     * @return
     */
    private String getCurrentLanguage(){
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return language + "-" + country;
    }

    /**
     * 请求微信授权登录
     */
    private void loginWX() {
        wxColle.loginForWX(this);
    }

    /**
     * Hands the login response to wxColle, which receives this activity too.
     */
    public void setWXid(JSONObject json){
        wxColle.setWXid(json,this);
    }

    public void loginCount() {
        if(AFApplication.getInstance().isCQPack()){
            AFApplication.getInstance().isKsUp();
        }
        AFApplication.getInstance().isCQPack();
    }

    public void logAction(String jsonObject) {
        AFApplication.getInstance().isCQPack();
    }

    /**
     * Gathers identifiers and pushes each to the game by name; nothing is sent without a runtime.
     * The OAID arrives later through the callback registered in getOaid.
     */
    private void getNewImei() {
        Log.i(TAG, "getNewImei()");
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        deviceId = telephonyManager.getImei();
                    } else {
                        deviceId = telephonyManager.getDeviceId();
                    }
                }
            } catch (Exception e) {
            }
        }
        // androidId is read here and then passed by requestPermissions to initSDK; on the
        // getPermission shortcut it holds whatever was last read, empty if this method has not
        // run.
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String deviceU = GetDeviceIDUtensil.getUniqueId(this);

        getOaid();

        String mac = getMac(getInstance());

        SecurityCheckUtil checkUtil = new SecurityCheckUtil();
        // The check result is sent as a number string under "simulator".
        int result = checkUtil.check(getInstance());

        // Sent as "width;height" floats, e.g. "1080.0;2340.0".
        float mWidth = getInstance().getResources().getDisplayMetrics().widthPixels;
        float mHeight = getInstance().getResources().getDisplayMetrics().heightPixels;

        if (getInstance().checkInftEgretNativeAndroid()) {
            nativeAndroid.callExternalInterface("setImei", deviceId);
            Log.i(TAG, "getNewImei() setImei = " + deviceId);
            nativeAndroid.callExternalInterface("setAndroidId", androidId);
            Log.i(TAG, "getNewImei() setAndroidId = " + androidId);
            nativeAndroid.callExternalInterface("setUdid", deviceU);
            Log.i(TAG, "getNewImei() setUdid = " + deviceU);
            // MAC lookup can return null on every path, in which case macId is not sent.
            if (mac != null)
            {
                nativeAndroid.callExternalInterface("macId", mac);
                Log.i(TAG, "getNewImei() macId = " + mac);
            }
            nativeAndroid.callExternalInterface("setAndroidVersion", androidVersion);
            nativeAndroid.callExternalInterface("simulator", result+"");
            nativeAndroid.callExternalInterface("pixels", mWidth + ";" + mHeight);
        }
    }

    /**
     * Walks m_PermissionInfo one entry per call. An ungranted entry shows the explanation and the
     * system prompt, and onRequestPermissionsResult advances and calls back in; a granted one
     * advances at once. Past the end it collects identifiers, starts the SDK once and records the
     * first login.
     */
    private void requestPermissions(){
        if(m_PermissionCount >= m_PermissionInfo.length){
            //申请完毕;
            getNewImei();
            Log.i(TAG, "0805 036");
            if(isInitSDK){
                Log.i(TAG, "0805 037");
                AFApplication.getInstance().initSDK(androidId);
                isInitSDK = false;
                // Writing "1" makes later launches skip the consent screen.
                getInstance().updateFirstLoginID("1");
                Log.i(TAG, "0805 040");
            }
            Log.i(TAG, "0805 041");
            // setPermissionEnd is only sent once the login image is gone.
            if(!islogin) {
                if (getInstance().checkInftEgretNativeAndroid()) {
                    nativeAndroid.callExternalInterface("setPermissionEnd", "");
                }
            }
            return;
        }
        Log.i(TAG, "0805 101");
        // Example with the single phone-state entry already granted: count becomes 1, the
        // recursive call equals the length and the completion branch runs.
        if (ContextCompat.checkSelfPermission(this, m_PermissionInfo[m_PermissionCount].permission ) != PackageManager.PERMISSION_GRANTED) {
            String []permission = new String[]{m_PermissionInfo[m_PermissionCount].permission};

            m_permissioDialog = new AlertDialog.Builder(
                    getInstance(),
                    R.style.CustomAlertDialogBackground
            )
                    .setMessage(m_PermissionInfo[m_PermissionCount].tipTxt)
                    .setTitle("设备权限使用说明")
                    .setInverseBackgroundForced(true)
                    .create();
            Window window = m_permissioDialog.getWindow();
            // Pinned to the top so the system prompt, usually centred, leaves it readable.
            window.setGravity(Gravity.TOP); // 设置靠上
            window.setBackgroundDrawableResource(R.drawable.shape_bg_waring);
            m_permissioDialog.show();

            //申请权限;
            ActivityCompat.requestPermissions(getInstance(), permission,REQUEST_READ_PHONE_STATE );
        }else{
            //已经有权限就继续下一个;
            m_PermissionCount ++;
            requestPermissions();
        }
    }

    /**
     * Any message other than "1" skips the walk and starts the SDK directly. "1" shows the intro
     * dialog only while no entry has been processed; both buttons simply dismiss, and the dismiss
     * listener starts the walk.
     */
    private void getPermission(String message) {
        if(!message.equals("1")){
            Log.i(TAG, "0805 044");
            if(isInitSDK){
                Log.i(TAG, "0805 045");
                AFApplication.getInstance().initSDK(androidId);
                isInitSDK=false;
                Log.i(TAG, "0805 046");
            }
            Log.i(TAG, "0805 047");
            return;
        }

        Log.i(TAG, "getPermission");
        if(m_PermissionCount == 0) {
            new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                    .setMessage("1.用于识别设备，进行安全风控和问题排查;\n2.为保证程序的正常运行,我们会申请照片,媒体和内容文件的权限;")
                    .setPositiveButton("确定", null)
                    .setNegativeButton("取消", null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getInstance().requestPermissions();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * requestCode is not inspected, so any permission result delivered to this activity advances
     * the walk, and a denial advances it just as a grant does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult");
        for (int i=0; i<permissions.length; i++){
            if(grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                Log.i(TAG, "onRequestPermissionsResult:" + permissions[i]);
            }else{
                Log.i(TAG, "权限已被用户拒绝:" + permissions[i]);
            }
        }
        if (AFApplication.getInstance().isWTPack()) {
            if (AFApplication.getInstance().getWtSDK() != null) {
                AFApplication.getInstance().getWtSDK().onRequestPermissionResult(this, requestCode, permissions, grantResults);
            }
        }
        if(m_permissioDialog != null) {
            m_permissioDialog.dismiss();
            m_permissioDialog = null;
        }
        //继续去申请;
        m_PermissionCount ++;
        requestPermissions();
    }

    /**
     * Writes the first-login flag under the file and key names held on AFApplication.
     */
    public void updateFirstLoginID(String ret){
        String FIRSTLOGIN_NUMBER = AFApplication.getInstance().FirstLogin_ADID;
        String F_XD_KEY = AFApplication.getInstance().FirstLogin_ID;
        SharedPreferences shared = context.getSharedPreferences(FIRSTLOGIN_NUMBER, MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(F_XD_KEY, ret);
        editor.commit();
    }

    /**
     * 记录关卡并记录
     *
     */
    private void updatePlayerLv(int lv) {
        SharedPreferences shared = context.getSharedPreferences(LEVEL_NUMBER, MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        String lvNum = Integer.toString(lv);
        editor.putString(LV_NUM, lvNum);
        editor.commit();
    }

    /**
     * 获取关卡
     *
     */
    private int getPlayerLv() {
        int playerLv = 0;
        try {
            SharedPreferences shared = context.getSharedPreferences(LEVEL_NUMBER, MODE_PRIVATE);
            String levelNumber = shared.getString(LV_NUM, "");
            if (levelNumber != "") {
                playerLv = Integer.parseInt(levelNumber);
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.toString());
        }
        return playerLv;
    }

    /**
     * 更新开屏广告id
     *
     * @param splashAdId
     */
    public void updateSplashAdID(String splashAdId) {
        SharedPreferences shared = context.getSharedPreferences(SPLASH_ADID, MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(SPLASH_ID, splashAdId);
        editor.commit();
    }

    /**
     * 获取开屏广告id
     */
    private String getSplashAdID() {
        String localSplashAdId = "";
        try {
            SharedPreferences shared = context.getSharedPreferences(SPLASH_ADID, MODE_PRIVATE);
            String splashAdId = shared.getString(SPLASH_ID, "");
            if (splashAdId != "" && !splashAdId.equals("")) {
                localSplashAdId = splashAdId;
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.toString());
        }
        return localSplashAdId;
    }

    /**
     * 开屏广告
     */
    private void gotoTopOnSplashAd(String splashType){
        if (AFApplication.getInstance().isCJPack()) {
            return;
        }
        Log.i(TAG, "0805 030");
        if(!splashAdID.equals("")) {
            Log.i(TAG, "0805 031");
            Intent intent = new Intent(this, TopOnSplash.class);
            intent.putExtra("splash_rit", splashAdID);
            intent.putExtra("splash_type", splashType);
            startActivity(intent);
        }
        Log.i(TAG, "0805 032");
    }

    /**
     * Let ad code place views into the express and banner containers.
     */
    public FrameLayout getmExpressContainer(){
        return mExpressContainer;
    }

    public FrameLayout getmBannerContainer(){
        return mBannerContainer;
    }

    /**
     * Lets other classes stamp showAdTime outside the lifecycle listener.
     */
    public void updateShowAdTime(){
        showAdTime = System.currentTimeMillis();
    }

    public boolean getIsFirstLoad() {
        return mIsFirstLoad;
    }

    public void setIsFirstLoad(boolean isFirstLoad) {
        mIsFirstLoad = isFirstLoad;
    }

    /**
     * Finds this process by pid among the running processes; returns "" when it is not listed.
     */
    public String getProcessName() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo mRunningAppProcessInfo : mRunningAppProcessInfos) {
            if (mRunningAppProcessInfo.pid == android.os.Process.myPid()) {
                return mRunningAppProcessInfo.processName;
            }
        }
        return "";
    }

    public void adShowlogForCq(String adid,int loadType) {

        if (AFApplication.getInstance().isCQPack() && adDataReport.equals("1") && loadType == 1) {
            AFApplication.getInstance().channelID.equals("ks_1210_5_hxqs");
        }
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getNickname() {
        return mNickname;
    }


    /**
     * Joins lines without separators, which is harmless for JSON; returns "" if the asset is
     * missing or unreadable.
     */
    private String getFromAssets(String fileName){
        StringBuilder sb = new StringBuilder();
        try{
            InputStreamReader isr = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(isr);
            String line = "";
            while((line = bufReader.readLine()) != null){
                sb.append(line);
            }
            bufReader.close();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    /**
     * 读取serverList文件字段
     * @param filed
     * @return
     */
    public String getServerListStr(String filed){
        String settingStr = getFromAssets("game/resource/globleconfig/serverList.json");
        if(!settingStr.equals("")) {
            String splashAdStr = "";
            try {
                splashAdStr = new JSONObject(settingStr).get(filed).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!splashAdStr.equals("")){
                return splashAdStr;
            }
        }
        return "";
    }

    /**
     * Routes the toponOpenScreenAdId field through setSplashAdID, so the pack-specific mapping and
     * persistence both apply; a missing field changes nothing.
     */
    private void getServerListSplashId() {
        String settingStr = getFromAssets("game/resource/globleconfig/serverList.json");
        if(!settingStr.equals("")) {
            String splashAdStr = "";
            try {
                splashAdStr = new JSONObject(settingStr).get("toponOpenScreenAdId").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!splashAdStr.equals("")){
                setSplashAdID(splashAdStr);
            }
        }
    }

    /**
     * Static access to the login API object held by wxCollection.
     */
    public static IWXAPI getIwxapi(){
        return wxCollection.getNewIwxapi();
    }

    public String getUserId_2() {
        return userId;
    }

    public void setUserId(final String newUserId) {
        this.userId = newUserId;
    }
    public void setOpenId(String openId){
        mOpenId = openId;
    }

    /**
     * 登录成功事件
     * @param type
     */
    public void loginEvent(int type){
        if (AFApplication.getInstance().isWTPack()) {
            if (AFApplication.getInstance().getWtSDK() != null) {
                AFApplication.getInstance().getWtSDK().setUserId(mOpenId);
                AFApplication.getInstance().getWtSDK().onUserEvent(type);
            }
        }
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public void setSex(int sex){
        mSex = sex;
    }

    public long getShowAdTime(){
        return showAdTime;
    }

    /**
     * For the WT pack with its SDK, the id must be numeric; it is parsed and replaced by the SDK's
     * mapped id. Otherwise the given text is kept. Either way it is persisted.
     */
    public void setSplashAdID(String toponJoyplusID) {
        String changeJoyplusID = toponJoyplusID;
        if(AFApplication.getInstance().isWTPack()) {
            if (AFApplication.getInstance().getWtSDK() != null) {
                int id = Integer.parseInt(changeJoyplusID);
                changeJoyplusID = AFApplication.getInstance().getWtSDK().getSplashId(id,"");
            }
        }
        this.splashAdID = changeJoyplusID;
        updateSplashAdID(this.splashAdID);
        Log.i(TAG, " splashAdID = " + this.splashAdID);
    }

    /**
     * Clearing the flag lets the next MainActivity start take part in the 30 second splash check.
     */
    public void setIsAd(){
        isAd = false;
    }

    /**
     * Runs ls -l on the path and reads the first output line; the fourth character is the owner's
     * execute position. Example "-rwxr-x---" has 'x' there, so true; 's' also counts.
     */
    private static boolean isExecTab(String path) {
        Process p = null;
        try {
            // 获取到该文件的执行权限
            p = Runtime.getRuntime().exec("ls -l " + path);
            // 获取返回结果
            BufferedReader result = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = result.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

    /**
     * InitSdk returns a status code that is only logged with its text; the OAID itself arrives in
     * OnSupport, is stored on AFApplication and pushed to the game as setOaid if a runtime exists.
     */
    private void getOaid() {
        int result = MdidSdkHelper.InitSdk(this,true,new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                //支持oaid的设备可以在补充器onSupport方法中获取oaid
                //b为true代表初始化成功，b为false代表不支持
                if (idSupplier != null && idSupplier.isSupported()) {
                    AFApplication.getInstance().newOaid = idSupplier.getOAID();
                    if (getInstance().checkInftEgretNativeAndroid()) {
                        nativeAndroid.callExternalInterface("setOaid", AFApplication.getInstance().newOaid);
                    }
                }
            }
        });
        String idStr = "";
        if (result == 1008612) {
            //开发者应当uninstall该设备上同一宿主的其它应用后，再重新安装运行。
            //一般情况不会走到这里。
            idStr = "不支持的设备";
        } else if (result == 1008613) {
            //需要重点关注检查配置文件中配置的内容是否正确无误
            idStr = "加载配置文件出错";
        } else if (result == 1008611) {
            //不支持的设备厂商
            idStr = "不支持的设备厂商";
        } else if (result == 1008614) {
            //获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
            idStr = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
        } else if (result == 1008615) {
            //反射调用出错，需要重点关注
            idStr = "反射调用出错";
        }
        String returnVlue = "return value: "+String.valueOf(result) + idStr;
        Log.d(TAG, returnVlue);
    }

    /**
     * Default MacAddr
     * @param context
     * @return
     */
    public static String getMacDefault(Context context) {
        String mac = "";
        if (context == null) {
            return mac;
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        }
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * 6.0-7.0
     * @return
     */
    public static String getMacAddress(){
        String strMacAddr = null;
        try {
            //获取Mac地址
            Process pp= Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir =new InputStreamReader(pp.getInputStream());
            LineNumberReader input =new LineNumberReader(ir);

            String line="";
            while(null != line){
                line = input.readLine();
                if (line != null) {
                    strMacAddr = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strMacAddr;
    }

    /**
     * 7.0
     * @return
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Chooses a source by API level: Wi-Fi info below M, the sysfs file on M, the network
     * interface on N and later.
     */
    private String getMac(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getMacDefault(context);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getMacAddress();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getMacFromHardware();
        } else {
            return "";
        }
    }

    /**
     * Opens the login app's launcher screen if it is installed, otherwise shows a toast.
     */
    public void playWx(){
        boolean isWechatAppInstalled = wxCollection.isWeixinAvilible(this);
        if (!isWechatAppInstalled) {
            tToast.showSToast("您未安裝微信客戶端或未登录微信");
        } else {
            Intent i = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setComponent(comp);
            startActivity(i);
        }
    }

    /**
     * 保存截屏
     * @param bitmap
     * @param picName
     */
    public void saveBitmap(Bitmap bitmap, String picName){
        String path = getFilesDir().getPath()+"/"+picName;
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        Log.i(TAG, "shotBitmap1111 = " + path);
        try(FileOutputStream out = new FileOutputStream(file)){
            Log.i(TAG, "shotBitmap2222");
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
            {
                out.flush();
                out.close();
                Log.i(TAG, "shotBitmap3333");
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), picName, null);
                Log.i(TAG, "shotBitmap4444");
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Log.i(TAG, "shotBitmap5555");
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    /**
     * Saves the bitmap, then publishes it: on Q and later a copy goes into DCIM through
     * MediaStore; earlier versions only scan the saved path.
     */
    public void scanFile(Context context, Bitmap bitmap) {
        saveBitmap(bitmap,"bwdfw.png");
        String shotPath = getFilesDir().getPath()+"/bwdfw.png";
        File file = new File(shotPath);
        final String title = file.getName();
        final String mimeType = getMimeType(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            try (OutputStream os = contentResolver.openOutputStream(uri); FileInputStream fis = new FileInputStream(file)) {
                FileUtils.copy(fis, os);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{mimeType}, null);
        }
    }

    /**
     * Derives the type from the file name's extension; returns null for an unknown extension.
     */
    public static String getMimeType(File file) {
        return URLConnection.getFileNameMap().getContentTypeFor(file.getName());
    }


    /**
     * 判断是否有安装应用的权限，结果(1有权限，0没有权限)回传给游戏
     */
    public void applyInstall(String data){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int result = 0;
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                //有安装权限
                result = 1;
            } else {
                //无安装权限
                result = 0;
                if(data.equals("2")){//需要跳转到设置
                    getInstance().gotoSetApplyInstall();
                }
            }
            if (getInstance().checkInftEgretNativeAndroid()) {
                nativeAndroid.callExternalInterface("applyInstall", data + ";" + result);
            }
        }
    }

    /**
     * 请求安装应用的权限
     * 8.0之后需要请求安装权限
     */
    public void gotoSetApplyInstall(){
        //注意这个是8.0新API
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, 996);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "0805 008");
        if(requestCode == 996){
            //申请安装权限，有需要可以设置
        }else if (requestCode == REQUESTCODE1) {
            Log.i(TAG, "0805 009");
            // Backing out of the consent screen returns no answer, and leaves as a refusal does
            final String sCRet = data == null ? "3" : data.getStringExtra("ClickBtn");
            if(sCRet.equals("1") || sCRet.equals("2")){
                getInstance().showSPDetailsUI(sCRet);
            }else if(sCRet.equals("3")){
                getInstance().closeActivity();
            }
            else if(sCRet.equals("4")){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onActivityResult:4 000");
                        getInstance().getIntoGame();
                        Log.i(TAG, "onActivityResult:4 111");
                    }

                }, 1000);
            }
        }else if(requestCode == REQUESTCODE2){
            Log.i(TAG, "0805 010");
            getInstance().showServiceprivacyUI();
        }
    }

    /**
     * Opens the consent screen; its answer returns to onActivityResult under REQUESTCODE1.
     */
    public void showServiceprivacyUI(){
        Log.i(TAG, "0805 011");
        Intent intent = new Intent(getApplicationContext(), ServicePrivacyUI.class);
        startActivityForResult(intent, REQUESTCODE1);
        Log.i(TAG, "0805 012");
    }

    /**
     * Opens the details screen of the given type; closing it returns under REQUESTCODE2, which
     * reopens consent.
     */
    public void showSPDetailsUI(String typeStr){
        Intent intent = new Intent(getApplicationContext(), SPDetailsUI.class);
        intent.putExtra("type", typeStr);
        startActivityForResult(intent, REQUESTCODE2);
    }
}
