/*
 * One callback per call, so callers often pass a lambda.
 */
package com.mivaria.operate.support;

/**
 * Receives the outcome of an asynchronous call.
 */
public interface AlListener<T> {
    void onFinished(AlResult<T> result);
}
