/*
 * The queue keeps waiting messages and at most one showing message. add starts the head when
 * nothing is showing, and a message's finish calls next. next accepts only the message now
 * showing, so stray or repeated finish calls are ignored. Consuming the queue fetches message/list
 * for the current uid and adds each message of a known type. cancel empties the waiting messages
 * and cancels the one on screen.
 */
package com.mivaria.operate.impl.message;

import com.mivaria.operate.impl.message.multiapp.MultiAppMessage;
import com.mivaria.operate.impl.message.recall.RecallMessage;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.support.network.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayDeque;

/**
 * The queue of in-game messages, itself a message: consuming it fetches the user's messages from
 * the backend; cancelling it clears them and cancels the one showing.
 */
public class MessageQueue extends MessageModel {
    /**
     * Shared instance; the public constructor still allows separate queues.
     */
    private static final MessageQueue INSTANCE = new MessageQueue();
    private final ArrayDeque<MessageModel> pending = new ArrayDeque<>();
    private MessageModel showing;

    public MessageQueue() {
        // Type 0 with no payload, so isValid is false for the queue itself.
        super(0, null);
    }

    public static MessageQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a message by its type: 1 multi-app, 3 recall; null for other types.
     */
    public static MessageModel create(int type, JSONObject json) {
        // Types other than 1 and 3, for example 2, give null, and consume skips them.
        switch (type) {
            case 1:
                return new MultiAppMessage(type, json);
            case 3:
                return new RecallMessage(type, json);
            default:
                return null;
        }
    }

    public void add(MessageModel message) {
        // Binds the message to this queue so that its finish reaches next.
        message.queue = this;
        pending.add(message);
        if (showing == null) {
            // null matches an empty showing slot, so next polls the head at once.
            next(null);
        }
    }

    void next(MessageModel done) {
        // Only the message on screen can advance the queue. A second finish from a message that is
        // no longer showing returns here.
        if (done != showing) {
            return;
        }
        // poll gives null on an empty queue and leaves showing null, so the next add starts the
        // queue again.
        showing = pending.poll();
        if (showing != null) {
            showing.consume(this);
        }
    }

    @Override
    public void consume(MessageModel queue) {
        // The callback adds the returned messages in list order; the first one starts and the rest
        // wait.
        HttpClient.call("message/list", new DLLJson().put("uid", ImplOpeProvider.singleton().user().uid).build(), result -> {
            // A failed call, or a reply without "messages", leaves null, and the loop runs zero
            // times.
            JSONArray messages = result.success() ? result.data().optJSONArray("messages") : null;
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                // A missing type reads as 0 through optInt, which create turns into null.
                MessageModel model = create(message.optInt("type"), message.optJSONObject("data"));
                if (model != null) {
                    add(model);
                }
            }
        });
    }

    @Override
    public void cancel() {
        pending.clear();
        MessageModel current = showing;
        // showing is cleared before current.cancel(). A finish called from inside that cancel then
        // no longer matches showing, so next returns without starting anything.
        showing = null;
        if (current != null) {
            current.cancel();
        }
    }
}
