/*
 * A static slot that ImplEventReport and VendingAppDownload read each time they run, so the value
 * set last applies.
 */
package com.mivaria.operate.impl.report;

/**
 * What the next ImplEventReport.report() carries as its referrer.
 */
public final class ImplEventId {
    private ImplEventId() {}

    public static class EventAttribute {
        public static String referrer;
    }
}
