/*
 * Keeps strings in a private SharedPreferences file named "thee_ope_account", opened through
 * AlContext's context, so AlContext must be initialized before any call.
 */
package com.mivaria.operate.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;

/**
 * The account's values kept across runs. A load answers on the main thread: success with the value
 * as its message, or failure when nothing is kept under the key.
 */
public final class StorageUtils {
    /** Added to the keys of saved passwords. */
    public static final String keySuffix = "_password";
    /**
     * Bound to the main looper, so load's listener always runs on the main thread, whatever thread
     * load was called from.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StorageUtils() {}

    /**
     * Reads synchronously and then posts the answer. A missing key gives a failure whose message
     * is null; otherwise the message is the stored value.
     */
    public static void load(String key, AlListener<Void> listener) {
        String value = preferences().getString(key, null);
        MAIN.post(() -> listener.onFinished(new AlResult<>(value != null, value, null)));
    }

    public static void save(String key, String value) {
        // apply writes to disk in the background, but the in-memory copy changes at once, so a
        // load right after save already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences() {
        return AlContext.context().getSharedPreferences("thee_ope_account", Context.MODE_PRIVATE);
    }
}
