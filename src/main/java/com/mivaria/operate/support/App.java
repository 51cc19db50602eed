/*
 * Gives the package name of the application context, which is the host game's package.
 */
package com.mivaria.operate.support;

public final class App {
    private App() {}

    /**
     * The package of the game that embeds the SDK.
     */
    public static String packageName() {
        return AlContext.context().getPackageName();
    }
}
