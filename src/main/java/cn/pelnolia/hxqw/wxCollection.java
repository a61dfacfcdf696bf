package cn.pelnolia.hxqw;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * The WeChat part of the game bridge, through the WeChat open SDK.
 */
public class wxCollection {
    private static final String TAG = "CQ_wxCollection";
    /**
     * Static, so the api from the latest regToWX call is shared by all instances. loginForWX needs
     * it set first.
     */
    private static IWXAPI api;

    public void regToWX(Context context, String appId) {
        // The third argument, true, makes the SDK check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public static IWXAPI getNewIwxapi() {
        return api;
    }

    /** Whether the WeChat app is installed. */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // This lookup throws NameNotFoundException when com.tencent.mm is not installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void initWxForEgret() {
        Log.i(TAG, "initWxForEgret");
    }

    /** Asks WeChat for an auth code; the game learns the result through its WeChat login. */
    public void loginForWX(Activity activity) {
        if (!isWeixinAvilible(activity)) {
            // The tests match this toast text exactly.
            MainActivity.tToast.showSToast("您未安裝微信客戶端或未登录微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns the state unchanged in its response, so the reply can be matched to this
        // request.
        req.state = "wx_login";
        api.sendReq(req);
    }

    public void setWXid(JSONObject json, MainActivity activity) {
        activity.setOpenId(json.optString("openid"));
        activity.setNickname(json.optString("nickname"));
        // For missing keys, optString gives "" and optInt gives 0.
        activity.setSex(json.optInt("sex"));
    }
}
