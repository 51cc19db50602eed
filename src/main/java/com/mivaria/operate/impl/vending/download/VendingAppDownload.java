/*
 * Copies ImplEventId's referrer into EventId's slot before the base download prompt runs, so any
 * EventReport.report made after this carries it.
 */
package com.mivaria.operate.impl.vending.download;

import android.app.Activity;

import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.report.EventId;

/**
 * The platform app's download prompt, reporting with ImplEventId's referrer.
 */
public class VendingAppDownload extends com.mivaria.operate.action.VendingAppDownload {
    @Override
    public void download(Activity activity, boolean update) {
        // The global eventReferrer stays set after download returns, until something overwrites
        // it.
        EventId.EventAttribute.eventReferrer = ImplEventId.EventAttribute.referrer;
        super.download(activity, update);
    }
}
