/*
 * Copies a recall offer's JSON into plain fields. Every key except not_get_num is required: a
 * missing one makes getString, getInt or getLong throw JSONException out of parse. A missing
 * not_get_num reads as 0.
 */
package com.mivaria.operate.impl.message.recall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recall offer: its texts, type, unclaimed count, and end and current times in seconds.
 */
class RecallDataModel {
    public String rechargeTipMoney;
    public String leftButtonText;
    public int type;
    public int notGetNum;
    public long endTime;
    public long curTime;

    public static RecallDataModel parse(JSONObject json) throws JSONException {
        RecallDataModel model = new RecallDataModel();
        model.rechargeTipMoney = json.getString("recharge_tip_money");
        model.leftButtonText = json.getString("left_button_text");
        model.type = json.getInt("type");
        model.notGetNum = json.optInt("not_get_num");
        // These two keys are in camelCase, unlike the snake_case keys above.
        model.endTime = json.getLong("endTime");
        model.curTime = json.getLong("curTime");
        return model;
    }
}
