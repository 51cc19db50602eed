/*
 * Builds one event from the given recall fields and the current referrer, then sends it through
 * EventReport.send, which adds game and user. It does not read EventId's action or page.
 */
package com.mivaria.operate.impl.report;

import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.report.EventReport;

/**
 * Reports the events of the recall offers through EventReport.
 */
public final class ImplEventReport {
    private ImplEventReport() {}

    public static void report(int type, int notGetNum, String text, String action, boolean banner) {
        // A null text or referrer is dropped by JSONObject.put rather than sent.
        EventReport.send(new DLLJson()
                .put("action", action)
                .put("type", type)
                .put("not_get_num", notGetNum)
                .put("text", text)
                .put("banner", banner)
                .put("referrer", ImplEventId.EventAttribute.referrer)
                .build());
    }
}
