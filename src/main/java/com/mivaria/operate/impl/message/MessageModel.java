/*
 * Base of every in-game message: it holds the message's type, its JSON payload and the queue it
 * was added to. A subclass shows itself in consume and must call finish when done so that the
 * queue moves on. finish does nothing for a message that was never added to a queue.
 */
package com.mivaria.operate.impl.message;

import org.json.JSONObject;

/**
 * An in-game message. A queue consumes one at a time; the message calls finish() when it is done,
 * and the queue goes on with the next.
 */
public abstract class MessageModel {
    public final int type;
    public final JSONObject json;
    /**
     * Package-private so that MessageQueue.add can bind the message to itself.
     */
    MessageQueue queue;

    public MessageModel(int type, JSONObject json) {
        this.type = type;
        this.json = json;
    }

    /**
     * Shows the message; queue is the queue it came from.
     */
    public abstract void consume(MessageModel queue);

    /**
     * Takes the message off the screen.
     */
    public abstract void cancel();

    /**
     * A missing payload and an empty object both count as invalid.
     */
    public boolean isValid() {
        return json != null && json.length() > 0;
    }

    public void finish() {
        if (queue != null) {
            queue.next(this);
        }
    }
}
