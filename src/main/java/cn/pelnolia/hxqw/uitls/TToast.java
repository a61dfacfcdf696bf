/*
 * Shows short toasts through the context it keeps, and vibrates a given Vibrator for a given
 * number of milliseconds.
 */
package cn.pelnolia.hxqw.uitls;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

public class TToast {
    private final Context context;

    public TToast(Context context) {
        this.context = context;
    }

    public void showSToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void effectVibration(Vibrator vibrator, long milliseconds) {
        // VibrationEffect exists from API 26 on; older versions only have vibrate(long).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // DEFAULT_AMPLITUDE leaves the strength to the device.
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
