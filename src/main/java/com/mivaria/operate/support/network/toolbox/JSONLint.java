/*
 * Each builder call adds one predicate to an ordered list and returns this for chaining; on checks
 * an object against all of them.
 */
package com.mivaria.operate.support.network.toolbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Rules that a JSON object must all meet.
 */
public class JSONLint {
    /**
     * Checked in the order they were added; the first false ends the check.
     */
    private final List<Predicate<JSONObject>> rules = new ArrayList<>();

    /**
     * The key holds value; numbers are compared by value.
     */
    public JSONLint same(Object value, String key) {
        rules.add(json -> {
            Object actual = json.opt(key);
            if (value instanceof Number && actual instanceof Number) {
                // Compares as doubles so 1 and 1.0 match, whereas Integer.equals(Double) would say
                // no.
                return ((Number) value).doubleValue() == ((Number) actual).doubleValue();
            }
            // A missing key gives null from opt, which fails against any non-null value.
            return value.equals(actual);
        });
        return this;
    }

    /**
     * The key holds something other than null, "", {} or [].
     */
    public JSONLint notEmpty(String key) {
        rules.add(json -> {
            Object actual = json.opt(key);
            // An explicit JSON null is JSONObject.NULL, not Java null, so both are checked.
            if (actual == null || actual == JSONObject.NULL) {
                return false;
            }
            if (actual instanceof JSONObject) {
                return ((JSONObject) actual).length() > 0;
            }
            if (actual instanceof JSONArray) {
                return ((JSONArray) actual).length() > 0;
            }
            // Other values count by their text, so 0 and false pass because their text is "0" and
            // "false"; only the empty string fails.
            return !actual.toString().isEmpty();
        });
        return this;
    }

    /**
     * A null object always fails; with no rules any non-null object passes.
     */
    public boolean on(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (Predicate<JSONObject> rule : rules) {
            if (!rule.test(json)) {
                return false;
            }
        }
        return true;
    }
}
