/*
 * From its constructor, registers a notification channel with id "game", named after the app_name
 * string, at default importance. This happens on Android 8.0 and later; older versions have no
 * channels, so nothing is done there.
 */
package cn.pelnolia.hxqw.notifies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.pelnolia.hxqw.MainActivity;
import cn.pelnolia.hxqw.R;

/**
 * The notification-bar helper: sets up the app's notification channel.
 */
public class MyNotification {
    /**
     * GameBridgeTest finds the channel by this id after the game starts.
     */
    public static final String CHANNEL_ID = "game";

    public MyNotification(MainActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
