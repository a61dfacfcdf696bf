/*
 * Pairs the stream that receives downloaded bytes with the listener told about progress; closing
 * the session closes only the stream.
 */
package long0;

import java.io.IOException;
import java.io.OutputStream;

public final class DownloadSession implements AutoCloseable {
    public final OutputStream output;
    public final DownloadListener listener;

    public DownloadSession(OutputStream output, DownloadListener listener) {
        this.output = output;
        this.listener = listener;
    }

    @Override
    public final void close() throws IOException {
        output.close();
    }
}
