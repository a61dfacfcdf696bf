/*
 * Empty callback type; FileDownloader casts it to DownloadScreen.ProgressCallback.
 */
package long0;

public interface DownloadListener {
}
