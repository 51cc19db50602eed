/*
 * Static fields shared by every caller; the next report sends whatever was set last, and values
 * persist until overwritten.
 */
package com.mivaria.operate.report;

/**
 * What the next EventReport.report() sends.
 */
public final class EventId {
    private EventId() {}

    public static class EventAttribute {
        public static String eventAction;
        public static String eventPage;
        public static String eventReferrer;
    }
}
