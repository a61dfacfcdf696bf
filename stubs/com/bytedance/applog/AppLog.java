// Stand-in for ByteDance AppLog (a report service, not served by any registry): it keeps each
// call in `reported` instead of sending it.
package com.bytedance.applog;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static final List<String> reported = new CopyOnWriteArrayList<>();

    public static void setUserUniqueID(String id) {
        reported.add("setUserUniqueID " + id);
    }

    public static void init(Context context, InitConfig config) {
        reported.add("init " + config.appId + " " + config.channel + " " + config.appName);
    }

    public static void onEvent(String event, String value) {
        reported.add("onEvent " + event + " " + value);
    }
}
