/*
 * Every request runs on the shared cached thread pool and every answer is posted back through the
 * main-looper handler, so listeners always run on the main thread. post gives the raw status and
 * parsed body. The two call overloads build on post: one checks "code", the other lets a
 * ResponseModel judge the answer and fill itself. NetworkImageLoader reuses the same pool and
 * handler.
 */
package com.mivaria.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the backend (AlContext.options().baseUrl) off the main thread and hands the answer
 * back on the main thread. Answers are {"code", "message", "result"}.
 */
public final class HttpClient {
    /**
     * A cached pool grows a thread per concurrent request and reuses idle ones; package-private so
     * NetworkImageLoader can run its downloads on it.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Shared with NetworkImageLoader for posting results back to the UI thread.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpClient() {}

    /**
     * Succeeds with the answer's body whenever one arrives; fails with
     * thee_network_error_no_connection when the backend can't be reached.
     */
    public static void post(String path, JSONObject params, AlListener<Response> listener) {
        EXECUTOR.execute(() -> {
            AlResult<Response> result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AlContext.options().baseUrl + path).openConnection();
                // A timeout throws an IOException subclass and is reported like any other
                // connection failure, after at most 10 seconds for each of connect and read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Enabling output makes HttpURLConnection send the request as a POST with the JSON
                // as its body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Asking for the status sends the request and waits for the reply headers.
                int status = connection.getResponseCode();
                // Statuses of 400 and above come through the error stream, so a 404 or 500 with a
                // JSON body still counts as success here, and the caller tells it apart by status.
                String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                result = new AlResult<>(true, null, new Response(status, new JSONObject(body)));
            } catch (IOException e) {
                result = new AlResult<>(false, Res.getString(Res.string("thee_network_error_no_connection")), null);
            } catch (JSONException e) {
                result = new AlResult<>(false, Res.getString(Res.string("thee_network_error_normal")), null);
            }
            // The lambda below needs an effectively final variable, and result is assigned in
            // several branches.
            AlResult<Response> answer = result;
            MAIN.post(() -> listener.onFinished(answer));
        });
    }

    /**
     * Succeeds with the answer's "result" when its "code" is 0; otherwise fails with its message.
     */
    public static void call(String path, JSONObject params, AlListener<JSONObject> listener) {
        post(path, params, result -> {
            // On success json() is never null, since the body was parsed with the JSONObject
            // constructor, so null here means only a failed post.
            JSONObject json = result.success() ? result.data().json() : null;
            if (json == null) {
                listener.onFinished(new AlResult<>(false, result.message(), null));
            } else {
                // A missing "code" falls back to -1 and counts as failure.
                boolean ok = json.optInt("code", -1) == 0;
                // Failure hands over the whole body so callers can read more than "message".
                // Success with no "result" object, as in {"code":0}, yields success with null
                // data, which listeners must accept.
                listener.onFinished(new AlResult<>(ok, json.optString("message"), ok ? json.optJSONObject("result") : json));
            }
        });
    }

    /**
     * Fills model from the answer's "result" when model.isSuccess accepts the answer.
     */
    public static <M extends ResponseModel> void call(String path, JSONObject params, M model, AlListener<M> listener) {
        post(path, params, result -> {
            if (!result.success()) {
                // The model is handed back unparsed, so the listener always gets the same instance
                // it passed in.
                listener.onFinished(new AlResult<>(false, result.message(), model));
                return;
            }
            JSONObject body = result.data().json();
            // The model decides success from the HTTP status and the whole body, not only from
            // "code".
            boolean ok = model.isSuccess(result.data().status, body);
            if (ok) {
                // parse gets null when "result" is missing or not an object.
                model.parse(body.optJSONObject("result"));
            }
            listener.onFinished(new AlResult<>(ok, body.optString("message"), model));
        });
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8; the try-with-resources closes the
     * stream even when a read fails.
     */
    static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the 4096-byte buffer
            // is reused for every chunk.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Pairs the HTTP status with the parsed body, so a ResponseModel can judge both.
     */
    public static class Response {
        public final int status;
        private final JSONObject json;

        Response(int status, JSONObject json) {
            this.status = status;
            this.json = json;
        }

        public JSONObject json() {
            return json;
        }
    }
}
