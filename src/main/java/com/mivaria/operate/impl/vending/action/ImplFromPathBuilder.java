package com.mivaria.operate.impl.vending.action;

/**
 * Builds the path that tells the platform app where a launch came from.
 */
public class ImplFromPathBuilder {
    private String path = "";

    public ImplFromPathBuilder a(String path) {
        this.path = path;
        return this;
    }

    public ImplFromPathBuilder a(String format, String p1, String p2) {
        return a(String.format(format, p1, p2));
    }

    public String a() {
        return path;
    }
}
