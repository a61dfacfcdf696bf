/*
 * Returns a new OkHttp client with the library's default settings on each call.
 */
package goto0;

import okhttp3.OkHttpClient;

public final class ApiClient {
    public static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder().build();
    }
}
