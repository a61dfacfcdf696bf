/*
 * Saves the file at the launching Intent's URL into the app's files folder on a worker thread and
 * reports the outcome in two text views. The worker builds a FileDownloader over a DownloadSession
 * that writes to the file and reports through ProgressCallback. Percentages arrive as handler
 * messages, and completion or failure arrives through runOnUiThread, so every view change runs on
 * the main thread. The status view shows the bare URL until the download ends, then the done or
 * failed text.
 */
package char0;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import cn.pelnolia.hxqw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import long0.DownloadListener;
import long0.DownloadSession;
import long0.FileDownloader;

/**
 * Downloads the URL in its Intent's data into the files folder, under the URL's last path
 * segment, and shows the progress that FileDownloader posts (what=2, a percentage).
 */
public class DownloadScreen extends Activity {
    private static final String TAG = "DownloadScreen";
    private File file;
    private TextView progress;
    private TextView status;

    /**
     * Bound to the main looper, so setText here runs on the UI thread whichever thread sends the
     * message. Only what=2 is handled, and its obj must be a Double: 99.6 is shown as "100 %".
     * Locale.ROOT keeps the digits the same whatever the device language.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                progress.setText(String.format(Locale.ROOT, "%.0f %%", (Double) msg.obj));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_screen);
        progress = findViewById(R.id.download_progress);
        status = findViewById(R.id.download_status);
        String url = getIntent().getDataString();
        String name = Uri.parse(url).getLastPathSegment();
        file = new File(getFilesDir(), name != null ? name : "download");
        // The status keeps showing the URL until the download ends; DownloadScreenTest polls on
        // exactly this to know when to stop waiting.
        status.setText(url);
        new Thread(() -> {
            try (FileDownloader downloader = new FileDownloader(new DownloadSession(
                    new FileOutputStream(file), new ProgressCallback(this)))) {
                downloader.download(url);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "download failed", e);
                runOnUiThread(() -> status.setText(getString(R.string.download_failed, e.toString())));
            }
        }).start();
    }

    void showFinished() {
        status.setText(getString(R.string.download_done, file.getPath()));
    }

    /**
     * The download screen's listener. FileDownloader reaches the screen through it.
     */
    public static final class ProgressCallback implements DownloadListener {
        public final DownloadScreen screen;

        public ProgressCallback(DownloadScreen screen) {
            this.screen = screen;
        }

        public void onDownloadFinished() {
            screen.runOnUiThread(() -> screen.showFinished());
        }
    }
}
