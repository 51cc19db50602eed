/*
 * Response model for the recall banner request: success is judged from the body's code and result
 * fields, and parsing copies next_time plus the fields of the optional data object into public
 * fields.
 */
package com.mivaria.operate.impl.message.recall;

import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

class RecallBannerModel implements ResponseModel {
    public long nextTime;
    public boolean hasData;
    // data field
    public long endTime;
    public long curTime;
    public String nextRechargeMoney;
    public String rebate;
    public int type;
    public int notGetNum;

    public RecallBannerModel() {}

    @Override
    public boolean isSuccess(int httpStatusCode, JSONObject body) {
        return new JSONLint()
                .same(0, "code")
                .notEmpty("result")
                .on(body);
    }

    @Override
    public void parse(JSONObject body) {
        nextTime = body.optLong("next_time");
        JSONObject data = body.optJSONObject("data");
        // Without a data object, hasData is false and the data fields keep their earlier values;
        // missing keys inside data read as 0 or an empty string through org.json's opt methods.
        if (data != null) {
            hasData = true;
            endTime = data.optLong("endTime");
            curTime = data.optLong("curTime");
            nextRechargeMoney = data.optString("next_recharge_money");
            rebate = data.optString("rebate");
            type = data.optInt("type");
            notGetNum = data.optInt("not_get_num");
        } else {
            hasData = false;
        }
    }
}
