/*
 * A lazily created singleton holds one OkHttp client with ten-second connect and read timeouts,
 * and exposes a synchronous GET that turns any answer outside 2xx into an IOException carrying the
 * status code and URL.
 */
package com.tencent.vasd.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Blocking HTTP calls over one shared OkHttp client; call them off the main thread. */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    /** GETs url and returns its body text, or null when it has none; throws on a failed answer. */
    public String get(String url) throws IOException {
        // try-with-resources closes the response on every path, the thrown error included, which
        // releases its connection.
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            // string() reads the whole body into memory, so the response must still be open;
            // inside the try it is.
            return body == null ? null : body.string();
        }
    }
}
