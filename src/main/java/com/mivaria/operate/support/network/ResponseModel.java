/*
 * HttpClient.call hands isSuccess the HTTP status and full body, then calls parse only after a
 * true answer.
 */
package com.mivaria.operate.support.network;

import org.json.JSONObject;

/**
 * A typed answer of the backend: isSuccess judges the whole answer, parse reads its "result".
 */
public interface ResponseModel {
    boolean isSuccess(int httpStatusCode, JSONObject body);

    void parse(JSONObject body);
}
