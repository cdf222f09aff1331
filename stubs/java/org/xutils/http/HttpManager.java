// Stand-in for xUtils3's HTTP manager behind x.http() (not served by any registry): real HTTP with
// java.net.HttpURLConnection on a background thread (the JVM's proxy settings apply), results and
// onFinished delivered on the main looper. A non-2xx answer goes to onError with code and body.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    /**
     * Returns nothing here, while xUtils3's get, post and request return a Callback.Cancelable; no
     * request can be cancelled, so onCancelled is never called.
     */
    public <T> void get(RequestParams params, Callback.CommonCallback<T> callback) {
        request(HttpMethod.GET, params, callback);
    }

    public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
        request(HttpMethod.POST, params, callback);
    }

    @SuppressWarnings("unchecked")
    public <T> void request(final HttpMethod method, final RequestParams params, final Callback.CommonCallback<T> callback) {
        EXECUTOR.execute(() -> {
            String body = null;
            Throwable error = null;
            try {
                body = new String(fetch(method, params), StandardCharsets.UTF_8);
            } catch (Throwable t) {
                error = t;
            }
            final String result = body;
            final Throwable ex = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (ex == null) {
                        try {
                            // The body always arrives as a String whatever T is, where xUtils3
                            // converts it to the callback's result type; a mismatch throws a
                            // ClassCastException inside the caller's onSuccess, which lands in
                            // onError with isOnCallback true.
                            callback.onSuccess((T) result);
                        } catch (Throwable t) {
                            callback.onError(t, true);
                        }
                    } else {
                        callback.onError(ex, false);
                    }
                } finally {
                    callback.onFinished();
                }
            });
        });
    }

    /** Runs the request on the calling thread and returns the body of a 2xx answer. */
    public static byte[] fetch(HttpMethod method, RequestParams params) throws IOException {
        String url = params.buildUrl(method);
        HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> h : params.headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            if (method == HttpMethod.POST) {
                byte[] body = params.buildBody();
                if (params.contentType != null) conn.setRequestProperty("Content-Type", params.contentType);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = readAll(in);
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + method + " " + url + ": "
                        + new String(data, StandardCharsets.UTF_8));
            }
            return data;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
