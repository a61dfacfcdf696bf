package char0;

import android.widget.TextView;

import cn.pelnolia.hxqw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's download run: the download screen on the URL given as -Durl=..., in Robolectric.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLauncher {
    @Test
    public void download() throws Exception {
        // Pass the URL with -Durl=.... This reuses the test's polling, so it returns after about
        // 30 s even if the download is still running.
        DownloadScreen screen = DownloadScreenTest.download(System.getProperty("url"));
        System.out.println("screen: DownloadScreen");
        // Prints the progress line first, then the status line.
        System.out.println("  " + ((TextView) screen.findViewById(R.id.download_progress)).getText());
        System.out.println("  " + ((TextView) screen.findViewById(R.id.download_status)).getText());
    }
}
