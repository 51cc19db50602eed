package com.mivaria.operate.impl.report;

import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.report.EventReport;

/**
 * Reports the events of the recall offers through EventReport.
 */
public final class ImplEventReport {
    private ImplEventReport() {}

    public static void report(int type, int notGetNum, String text, String action, boolean banner) {
        EventReport.send(new DLLJson()
                .a("action", action)
                .a("type", type)
                .a("not_get_num", notGetNum)
                .a("text", text)
                .a("banner", banner)
                .a("referrer", ImplEventId.EventAttribute.referrer)
                .a());
    }
}
