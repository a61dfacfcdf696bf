/*
 * Each test serves the same 5000 random bytes from a local server. It runs DownloadScreen through
 * Robolectric, waits for the status to change, and then checks the saved bytes and both views. The
 * paths that are served cover a download with a percentage and one without; unserved paths and a
 * closed server cover failure.
 */
package char0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import cn.pelnolia.hxqw.LocalServer;
import cn.pelnolia.hxqw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The download screen saves a URL from 127.0.0.1 and shows its progress. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    /**
     * Filled from Random(7), so the content is the same on every run.
     */
    private final byte[] body = new byte[5000];
    private LocalServer server;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(body);
        server = new LocalServer();
        // The two paths differ only in the flag. The tests expect a percentage for /level.bin and
        // none for /data.bin.
        server.serve("/level.bin", body, true);
        server.serve("/data.bin", body, false);
    }

    @After
    public void stop() {
        server.close();
    }

    /** Runs the screen on the URL until it says the file is complete. */
    static DownloadScreen download(String url) throws InterruptedException {
        // DownloadScreen takes its URL from the Intent's data, so the URL goes there.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        DownloadScreen screen = Robolectric.buildActivity(DownloadScreen.class, intent).setup().get();
        TextView status = screen.findViewById(R.id.download_status);
        // At most 600 rounds of 50 ms, about 30 s. The loop ends as soon as the status no longer
        // shows the bare URL, meaning done or failed. On timeout it returns anyway, and the
        // caller's assertions fail.
        for (int i = 0; i < 600 && status.getText().toString().equals(url); i++) {
            Thread.sleep(50);
            // Robolectric's main looper runs posted work only when it is idled, so without this
            // the handler messages and runOnUiThread blocks would never reach the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void downloadSavesTheFileAndShowsOneHundredPercent() throws Exception {
        DownloadScreen screen = download(server.url("/level.bin"));
        File saved = new File(screen.getFilesDir(), "level.bin");
        assertEquals(screen.getString(R.string.download_done, saved.getPath()),
                ((TextView) screen.findViewById(R.id.download_status)).getText().toString());
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        // The last percentage message carries 100.0, which the handler formats as "100 %".
        assertEquals("100 %", ((TextView) screen.findViewById(R.id.download_progress)).getText().toString());
    }

    @Test
    public void responseWithoutContentLengthIsStillSavedWhole() throws Exception {
        DownloadScreen screen = download(server.url("/data.bin"));
        File saved = new File(screen.getFilesDir(), "data.bin");
        // Only the end of the status is checked: it must name the saved path.
        assertTrue(((TextView) screen.findViewById(R.id.download_status)).getText().toString().endsWith(saved.getPath()));
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        // Without a progress message the progress view keeps its empty text.
        assertEquals("", ((TextView) screen.findViewById(R.id.download_progress)).getText().toString());
    }

    @Test
    public void failedDownloadIsShownOnTheScreen() throws Exception {
        DownloadScreen screen = download(server.url("/missing.bin"));
        // A path the server does not serve ends in the catch block, so the status starts with the
        // download_failed text.
        assertTrue(((TextView) screen.findViewById(R.id.download_status)).getText().toString().startsWith("下载失败"));
        assertEquals("", ((TextView) screen.findViewById(R.id.download_progress)).getText().toString());

        // With the server closed, even the connection fails; the same catch still reports it.
        server.close();
        screen = download(server.url("/gone.bin"));
        assertTrue(((TextView) screen.findViewById(R.id.download_status)).getText().toString().startsWith("下载失败"));
    }
}
