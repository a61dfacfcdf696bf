package char0;

import long0.DownloadListener;

/**
 * The download screen's listener. FileDownloader reaches the screen through this$0.
 */
public final class DownloadScreen$ProgressCallback implements DownloadListener {
    public final DownloadScreen this$0;

    public DownloadScreen$ProgressCallback(DownloadScreen screen) {
        this$0 = screen;
    }

    public void onDownloadFinished() {
        this$0.runOnUiThread(() -> this$0.showFinished());
    }
}
