/*
 * Schedules each tick at an absolute time measured from start, so delays on the main thread do not
 * add up. Tasks can be added or removed at any time, including during a tick. start resets the
 * count and clock, and stop drops the queued tick.
 */
package com.mivaria.operate.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks every interval seconds after start on the main thread until stop, the first tick at once.
 * Each task hears on every tick: whether it is the last tick of its period, the tick's number, the
 * seconds since start and the milliseconds left of its period.
 */
public class TimeMachine {
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PeriodTask> tasks = new CopyOnWriteArrayList<>();
    private long seq;
    private long startTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With interval 5 at seq 3, second is 15; a task with period 20 gets last true (15 + 5
            // >= 20) and millis 5000.
            long second = seq * interval;
            for (PeriodTask task : tasks) {
                // last stays true on every tick from that point on, not just once. With period 20
                // and interval 5, seq 4 also gets last true with millis 0, and later ticks get
                // negative millis.
                task.onTick(second + interval >= task.period, seq, second, (task.period - second) * 1000);
            }
            // Incremented before rescheduling, so the next tick is due at startTime + seq *
            // interval * 1000 for the new seq.
            seq++;
            if (running) {
                // Tick 3 at interval 5 is due 15000 ms after start, however late tick 2 ran. A
                // tick already overdue runs at once, so late ticks catch up one by one.
                handler.postAtTime(this, startTime + seq * interval * 1000);
            }
        }
    };

    public TimeMachine(long interval) {
        this.interval = interval;
    }

    public void addTask(PeriodTask task) {
        tasks.add(task);
    }

    public void removeTask(PeriodTask task) {
        tasks.remove(task);
    }

    public void start() {
        // A second start while running is ignored; a start after stop begins again from seq 0.
        if (running) {
            return;
        }
        running = true;
        seq = 0;
        startTime = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public void stop() {
        running = false;
        // Removes a queued tick; a tick already running will not reschedule, since running is
        // false.
        handler.removeCallbacks(tick);
    }

    public abstract static class PeriodTask {
        /**
         * In seconds, compared with the seconds elapsed since start.
         */
        public final long period;

        public PeriodTask(long period) {
            this.period = period;
        }

        public abstract void onTick(boolean last, long seq, long second, long millis);
    }
}
