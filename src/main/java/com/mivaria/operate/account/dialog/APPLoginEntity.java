/*
 * Turns one JSON object into the app-login option shown in the login dialog; the constructor
 * copies its text fields, flag and button names once, and the getters only read them back.
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONObject;

/**
 * APP登录
 */
class APPLoginEntity extends LoginTypeEntity {
    public String logo;
    public String tips;
    public boolean forceSelection;
    public String help;
    public String buttonName;
    public String otherButtonName;

    public APPLoginEntity(JSONObject json) {
        // A null object leaves all fields null or false.
        if (json == null) {
            return;
        }
        this.title = json.optString("title");
        this.type = json.optString("type");
        this.logo = json.optString("logo");
        this.tips = json.optString("tips");
        this.help = json.optString("help");
        // Only the integer 1 sets the flag; a missing key reads as 0.
        this.forceSelection = json.optInt("force_selection") == 1;
        // Button names stay null when their nested object is absent, unlike top-level text, which
        // optString turns into an empty string.
        JSONObject buttons = json.optJSONObject("buttons");
        if (buttons != null) {
            this.buttonName = buttons.optString("name");
        }
        JSONObject otherBtn = json.optJSONObject("other_btn");
        if (otherBtn != null) {
            this.otherButtonName = otherBtn.optString("name");
        }
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getHelp() {
        return help;
    }

    public String getLogo() {
        return logo;
    }

    public String getOtherButtonName() {
        return otherButtonName;
    }

    public String getTips() {
        return tips;
    }

    public boolean isForceSelection() {
        return forceSelection;
    }
}
