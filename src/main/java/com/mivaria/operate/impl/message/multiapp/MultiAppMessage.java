/*
 * Queue message that, when consumed and valid, shows a window through its own window manager and
 * finishes once the window calls back; an invalid message finishes at once, and cancelling
 * dismisses the window.
 */
package com.mivaria.operate.impl.message.multiapp;

import com.mivaria.operate.impl.message.MessageModel;
import com.mivaria.operate.support.AlLog;

import org.json.JSONObject;

public class MultiAppMessage extends MessageModel {

    public final MultiAppWindowManager windowManager = new MultiAppWindowManager();

    public MultiAppMessage(int type, JSONObject jsonObject) {
        super(type, jsonObject);
    }


    @Override
    public void consume(MessageModel queue) {
        AlLog.v("[MSG] consuming one: %s", System.currentTimeMillis());
        if (isValid()) {
            windowManager.show(success -> finish());
        } else {
            finish();
        }
    }

    @Override
    public void cancel() {
        windowManager.dismiss();
    }
}
