/*
 * Wraps a JSONObject so that puts chain without checked exceptions. build returns the same object,
 * so later puts still change it.
 */
package com.mivaria.operate.impl.support;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object one key at a time.
 */
public class DLLJson {
    private final JSONObject json = new JSONObject();

    public DLLJson put(String key, Object value) {
        try {
            // A null value removes the key instead of storing it.
            json.put(key, value);
        } catch (JSONException e) {
            // JSONException here, for example from a NaN or infinite double, becomes unchecked.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
