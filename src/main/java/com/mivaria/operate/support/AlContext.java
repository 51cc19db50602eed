/*
 * Static holder filled by init. Before init, context is null and options is a blank Options with
 * null strings, zeros and false.
 */
package com.mivaria.operate.support;

import android.content.Context;

/**
 * The application context and the options that the game starts the SDK with.
 */
public final class AlContext {
    private static Context context;
    private static Options options = new Options();

    private AlContext() {}

    public static void init(Context context, Options options) {
        // Keeps the application context rather than the caller's, so an activity passed here is
        // not retained.
        AlContext.context = context.getApplicationContext();
        // Replaces the options object, so later options() calls see the new one.
        AlContext.options = options;
    }

    public static Context context() {
        return context;
    }

    public static Options options() {
        return options;
    }

    /**
     * Settings of the SDK, filled by the game.
     */
    public static class Options {
        /** The backend's base address, ending in "/". */
        public String baseUrl;
        public String gameId;
        public boolean portrait;
        /** True when the game runs on a cloud device. */
        public boolean cloud;
        /** Where the platform app is downloaded from. */
        public String vendingDownloadUrl;
        /** The lowest platform app version that can take the SDK's routes. */
        public int vendingMinVersion;
        public int startInAnim;
        public int startOutAnim;

        /**
         * Returns the portrait field as set by the game.
         */
        public boolean isPortrait() {
            return portrait;
        }
    }
}
