/*
 * Looks up resources by name in the package "com.mivaria.operate" through getIdentifier, then
 * reads them through the application context. Names are resolved at run time, so a renamed
 * resource still compiles but resolves to 0.
 */
package com.mivaria.operate.support;

import android.content.res.Resources;

/**
 * Looks up the SDK's resources by name.
 */
public class Res {
    private static final String PACKAGE = "com.mivaria.operate";

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int dimen(String name) {
        return identifier(name, "dimen");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    public static int style(String name) {
        return identifier(name, "style");
    }

    public static String getString(int resId) {
        return resources().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        // The arguments are formatted into the string, as CheckProtocolDialog does with url.
        return resources().getString(resId, args);
    }

    public static int getColor(int resId) {
        return resources().getColor(resId, null);
    }

    protected static Resources resources() {
        return AlContext.context().getResources();
    }

    private static int identifier(String name, String type) {
        // Gives 0 when there is no such resource, and reading resource 0 throws
        // Resources.NotFoundException.
        return resources().getIdentifier(name, type, PACKAGE);
    }
}
