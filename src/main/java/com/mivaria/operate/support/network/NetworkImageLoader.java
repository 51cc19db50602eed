/*
 * A builder: newInstance fixes the retry count, the chained setters gather address, headers and
 * the two resource ids, and into starts the load. The calling thread shows the default image at
 * once. The download and its retries run on HttpClient's pool, and the result goes back through
 * HttpClient's main handler to the view.
 */
package com.mivaria.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an image from an address into a NetworkImageView: the default image while it loads, the
 * error image when every attempt fails.
 */
public class NetworkImageLoader {
    /**
     * Attempts of 0 or less skip every fetch, so the error image always replaces the default one.
     */
    private final int attempts;
    private final Map<String, String> headers = new HashMap<>();
    private String url;
    private int defaultImageResId;
    private int errorImageResId;

    private NetworkImageLoader(int attempts) {
        this.attempts = attempts;
    }

    public static NetworkImageLoader newInstance(int attempts) {
        return new NetworkImageLoader(attempts);
    }

    public NetworkImageLoader url(String url) {
        this.url = url;
        return this;
    }

    public NetworkImageLoader extraHeaders(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public NetworkImageLoader defaultImageResId(int resId) {
        this.defaultImageResId = resId;
        return this;
    }

    public NetworkImageLoader errorImageResId(int resId) {
        this.errorImageResId = resId;
        return this;
    }

    public void into(NetworkImageView view) {
        // Runs on the calling thread, so into must be called on the main thread.
        view.setImageResource(defaultImageResId);
        HttpClient.EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            // Stops at the first bitmap, so with 3 attempts and a first success only one request
            // is made. An unreadable image gives null from decodeStream, and that is retried too.
            for (int i = 0; i < attempts && bitmap == null; i++) {
                bitmap = fetch();
            }
            // A final copy so the posted lambda can capture it.
            Bitmap image = bitmap;
            HttpClient.MAIN.post(() -> {
                if (image != null) {
                    view.setImageBitmap(image);
                } else {
                    view.setImageResource(errorImageResId);
                }
            });
        });
    }

    private Bitmap fetch() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Every attempt opens a new connection and adds all extra headers again.
            headers.forEach(connection::setRequestProperty);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            // A failed connection or read counts as one failed attempt, not as an error for the
            // caller.
            return null;
        }
    }
}
