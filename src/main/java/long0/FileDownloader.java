/*
 * Fetches a URL with a blocking OkHttp GET and copies the body in 1024-byte chunks into a
 * DownloadSession's output. After each chunk it posts a what-2 message with the percent done to
 * the download screen's handler, then tells the listener when the copy ends. The output is flushed
 * but left open, and close closes it.
 */
package long0;

import android.os.Handler;
import android.os.Message;

import char0.DownloadScreen;

import goto0.ApiClient;

import java.io.BufferedInputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloader implements AutoCloseable {
    public final OkHttpClient client = ApiClient.createHttpClient();
    public final DownloadSession sink;

    public FileDownloader(DownloadSession sink) {
        this.sink = sink;
    }

    @Override
    public final void close() throws IOException {
        sink.output.close();
    }

    public final long download(String url) throws IOException {
        Request request = new Request.Builder()
                           .url(url)
                           .build();
        Response response = client.newCall(request).execute();
        // A non-2xx status closes the response and throws before anything is written.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IllegalStateException("Response doesn't contain a file");
        }
        // A missing Content-Length falls back to "NaN", and then no percentage is posted. Parsing
        // as double keeps the later division fractional.
        var contentLength = Double.parseDouble(response.header("Content-Length", "NaN"));
        var input = body.byteStream();
        // Closing the buffered stream also closes the body stream.
        try (var in = new BufferedInputStream(input)) {
            var data = new byte[1024];
            long total = 0;
            int count;
            while ((count = in.read(data)) != -1) {
                total += count;
                sink.output.write(data, 0, count);
                // Posts the progress percentage to the screen's handler
                Handler handler = ((DownloadScreen.ProgressCallback) sink.listener).screen.handler;
                if (!Double.isNaN(contentLength)) {
                    // For example, 512 bytes of 2048 gives 512 / 2048.0 * 100 = 25.0.
                    handler.sendMessage(Message.obtain(handler, 2, total / contentLength * 100D));
                }
            }
            sink.output.flush();
            ((DownloadScreen.ProgressCallback) sink.listener).onDownloadFinished();
            // This is the byte count actually read, which may differ from Content-Length.
            return total;
        }
    }
}
