/*
 * report fills action, page and referrer from EventId, then send adds game_id and uid and posts
 * the event to event/report. Callers that build their own event call send directly. A failed post
 * is only logged.
 */
package com.mivaria.operate.report;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events to the backend's event log.
 */
public final class EventReport {
    private EventReport() {}

    /**
     * Sends the action, page and referrer that EventId.EventAttribute holds now.
     */
    public static void report() {
        // A fresh object, so only the three attributes and send's fields go out.
        report(new JSONObject());
    }

    /**
     * Sends the event's own properties with those of EventId.EventAttribute.
     */
    public static void report(JSONObject event) {
        try {
            // Overwrites any action, page or referrer already in event, and a null attribute
            // removes its key.
            event.put("action", EventId.EventAttribute.eventAction)
                    .put("page", EventId.EventAttribute.eventPage)
                    .put("referrer", EventId.EventAttribute.eventReferrer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(event);
    }

    /**
     * Sends the event with the game and the user it happened to.
     */
    public static void send(JSONObject event) {
        try {
            // Changes the caller's object. The uid comes from DLLImplApk's provider, not from
            // ImplOpeProvider's user.
            event.put("game_id", ImplOpeProvider.singleton().game().id).put("uid", DLLImplApk.singleton().getProvider().getUid());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // There is no retry; a failure is logged verbosely with its message.
        HttpClient.call("event/report", event, result -> {
            if (!result.success()) {
                AlLog.v("event not reported: %s", result.message());
            }
        });
    }
}
