/*
 * Registers one task with period Integer.MAX_VALUE and fans every tick out to the observers. With
 * that period, last stays false for any realistic run, and the millis value counts down from a
 * very large number.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.provider.TimeMachine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TimeMachine whose observers hear every tick without a period of their own.
 */
public class ImplTimeMachine extends TimeMachine {
    /**
     * A copy-on-write list lets an observer add or remove observers inside onTick without a
     * ConcurrentModificationException; the change applies from the next tick.
     */
    private final List<TimeObserver> observers = new CopyOnWriteArrayList<>();

    public ImplTimeMachine(long interval) {
        super(interval);
        // With interval 1 at seq 5, second is 5, last is 6 >= 2147483647, which is false, and
        // millis is (2147483647 - 5) * 1000.
        addTask(new PeriodTask(Integer.MAX_VALUE) {
            @Override
            public void onTick(boolean last, long seq, long second, long millis) {
                for (TimeObserver observer : observers) {
                    observer.onTick(last, seq, second, millis);
                }
            }
        });
    }

    public void addObserver(TimeObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(TimeObserver observer) {
        observers.remove(observer);
    }

    public interface TimeObserver {
        /**
         * The parameters arrive in TimeMachine's order: stop is last, total is seq, passTime is
         * second and left is millis.
         */
        void onTick(boolean stop, long total, long passTime, long left);
    }
}
