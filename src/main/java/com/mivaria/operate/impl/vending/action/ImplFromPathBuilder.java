/*
 * Holds one path string, empty until set; each call replaces the previous value.
 */
package com.mivaria.operate.impl.vending.action;

/**
 * Builds the path that tells the platform app where a launch came from.
 */
public class ImplFromPathBuilder {
    private String path = "";

    public ImplFromPathBuilder path(String path) {
        this.path = path;
        return this;
    }

    public ImplFromPathBuilder format(String format, String p1, String p2) {
        // Format "%s/%s" with "a" and "b" gives "a/b".
        return path(String.format(format, p1, p2));
    }

    public String build() {
        return path;
    }
}
