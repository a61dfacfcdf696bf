package cn.pelnolia.hxqw.uitls;

import android.content.Context;
import android.os.Build;

public class SecurityCheckUtil {
    /** How many signs of an emulator the device shows; 0 where nothing points to one. */
    public int check(Context context) {
        // Each of the four checks adds at most one, so the result ranges from 0 to 4.
        int signs = 0;
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")) {
            signs++;
        }
        if (Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")) {
            signs++;
        }
        if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")) {
            signs++;
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            signs++;
        }
        return signs;
    }
}
