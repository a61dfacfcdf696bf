// Stand-in for ByteDance AppLog's game events: each is kept in AppLog.reported.
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.reported.add("register " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.reported.add("login " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.reported.add("purchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + success + " " + amount);
    }
}
