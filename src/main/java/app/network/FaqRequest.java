/*
 * Fetches a text resource over HTTP on a new thread for each load call and posts the outcome
 * through a Handler on the main looper, so callbacks can touch views. Any 2xx status counts as
 * success. Other statuses read the error body when there is one and report an IOException that
 * carries the status code. Network and read errors become onFailure with null content, and the
 * connection is disconnected in finally on every path.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import app.listeners.FaqCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the help text (Markdown) from baseUrl + path on a background thread and hands the result
 * to the callback on the main thread.
 */
public class FaqRequest {

    private final String baseUrl;
    /**
     * Bound to the main looper when created, so a FaqRequest can be built on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FaqRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void load(final String path, final FaqCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The path is appended as given, so it must supply any slash needed between it
                    // and baseUrl.
                    connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    // Ten seconds for connecting and ten for each read; a timeout raises an
                    // IOException and ends in onFailure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getResponseCode sends the request. A 404 or 304 takes the error branch,
                    // while a 204 counts as success and reads an empty body.
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        final String content = read(connection.getInputStream());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(content);
                            }
                        });
                    } else {
                        final String content = connection.getErrorStream() != null ? read(connection.getErrorStream()) : null;
                        fail(callback, new IOException("HTTP " + code), content);
                    }
                } catch (final IOException e) {
                    fail(callback, e, null);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void fail(final FaqCallback callback, final Throwable error, final String content) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, content);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The whole body is buffered in memory and decoded once at the end, so multibyte UTF-8
        // characters split across 4096-byte reads stay intact.
        return out.toString("UTF-8");
    }
}
