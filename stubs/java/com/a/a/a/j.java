package com.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.r;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the HTTP string-request library's request queue, under its renamed short name. A
 * request runs off the main thread with HttpURLConnection, tried again as its retry policy says;
 * its body or its failure is handed to its listener on the main thread.
 */
public class j {
    private static j queue;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The app's request queue. */
    public static synchronized j a(Context context) {
        if (queue == null) {
            queue = new j();
        }
        return queue;
    }

    /** Sends the request. */
    public void a(final i request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = fetch(request);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.listener.a(body);
                        }
                    });
                } catch (final r error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.errorListener.a(error);
                        }
                    });
                }
            }
        });
    }

    private static String fetch(i request) throws r {
        float timeoutMs = request.retryPolicy.timeoutMs;
        IOException lastFailure = null;
        for (int attempt = 0; attempt <= request.retryPolicy.maxRetries; attempt++) {
            try {
                return get(request.url, (int) timeoutMs);
            } catch (IOException e) {
                lastFailure = e;
                timeoutMs += timeoutMs * request.retryPolicy.backoffMultiplier;
            }
        }
        throw new r("GET " + request.url + " failed", lastFailure);
    }

    private static String get(String url, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP status " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
