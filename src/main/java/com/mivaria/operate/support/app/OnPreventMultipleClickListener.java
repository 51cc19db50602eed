/*
 * Passes a click to OnPreventMultipleClick only when at least half a second has gone by since the
 * last click it passed on, timed with the elapsed-realtime clock.
 */
package com.mivaria.operate.support.app;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes on one click and drops the clicks that follow it within half a second.
 */
public abstract class OnPreventMultipleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    /**
     * Starting at minus the interval lets the very first click through even when the clock reads
     * 0, because 0 - (-500) = 500 is not below 500.
     */
    private long lastClick = -INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Only passed clicks move lastClick, so the window counts from the last accepted click:
        // clicks at 1000, 1300 and 1600 ms pass, drop and pass, since 1600 - 1000 = 600.
        if (now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        OnPreventMultipleClick(v);
    }

    public abstract void OnPreventMultipleClick(View v);
}
