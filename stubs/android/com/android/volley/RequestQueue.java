// Stand-in for the volley fork the app imports (not served by any registry here): called members only.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each request over HttpURLConnection on a worker thread and hands the reply, or the error
 * (no answer, or a status of 400 and up; AuthFailureError for 401 and 403), to the request on the
 * main looper.
 */
public class RequestQueue {
    private static final String[] METHODS = {"GET", "POST", "PUT"};
    /**
     * A single network thread that runs from construction; Volley's queue needs start() and has
     * several dispatchers, a cache and retries, none of which exist here.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "volley-network");
            thread.setDaemon(true);
            return thread;
        }
    });

    public <T> Request<T> add(final Request<T> request) {
        network.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(final Request<T> request) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(METHODS[request.getMethod()]);
            connection.setUseCaches(request.shouldCache());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any status below 400 is delivered as a reply, while Volley treats every status
            // outside 200–299 as an error.
            final int status = connection.getResponseCode();
            final byte[] data = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        String message = "HTTP " + status + ": " + new String(data);
                        request.deliverError(status == 401 || status == 403 ? new AuthFailureError(message) : new VolleyError(message));
                    }
                });
            } else {
                final T response = request.parseNetworkResponse(data);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverResponse(response);
                    }
                });
            }
        } catch (final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Timeouts and lost connections arrive as a plain VolleyError, not as Volley's
                    // TimeoutError or NoConnectionError.
                    request.deliverError(new VolleyError(e));
                }
            });
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        return bytes.toByteArray();
    }
}
