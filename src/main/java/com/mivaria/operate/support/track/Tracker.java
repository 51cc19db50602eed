/*
 * Keeps one Tracker per name in a static map, created on first request and never removed. Each one
 * collects key/value properties. The static lookup locks the class and the instance methods lock
 * the instance.
 */
package com.mivaria.operate.support.track;

import java.util.HashMap;
import java.util.Map;

/**
 * Named sets of properties, kept until an event of that name is reported.
 */
public final class Tracker {
    private static final Map<String, Tracker> TRACKERS = new HashMap<>();
    private final Map<String, Object> properties = new HashMap<>();

    private Tracker() {}

    public static synchronized Tracker opt(String name) {
        // Repeated calls with the same name return the same instance, so properties put from
        // different places add up.
        return TRACKERS.computeIfAbsent(name, key -> new Tracker());
    }

    public synchronized Tracker put(String key, Object value) {
        // A repeated key replaces the earlier value.
        properties.put(key, value);
        return this;
    }

    public synchronized Map<String, Object> properties() {
        // Returns a copy, so callers can read or change it without touching the tracker or racing
        // its later puts.
        return new HashMap<>(properties);
    }
}
