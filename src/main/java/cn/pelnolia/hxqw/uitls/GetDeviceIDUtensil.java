package cn.pelnolia.hxqw.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GetDeviceIDUtensil {
    /** A random id made on first use and kept in preferences, so it stays the same across starts. */
    public static String getUniqueId(Context context) {
        SharedPreferences shared = context.getSharedPreferences("DEVICE_ID", Context.MODE_PRIVATE);
        String id = shared.getString("uniqueId", "");
        // commit writes synchronously, so a call right after this one reads the same id. Clearing
        // app data yields a new id.
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            shared.edit().putString("uniqueId", id).commit();
        }
        return id;
    }
}
