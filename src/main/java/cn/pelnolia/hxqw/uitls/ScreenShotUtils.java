package cn.pelnolia.hxqw.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ScreenShotUtils {
    /** The image in a base64 string, with or without a "data:image/...;base64," prefix; null when unreadable. */
    public static Bitmap stringToBitmap(String base64) {
        try {
            // Without a comma, indexOf gives -1 and substring(0) keeps the whole string.
            // decodeByteArray returns null for bytes that are not an image.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
