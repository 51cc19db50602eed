/*
 * Holds the device-verification texts from the "check" object of the login configuration.
 * optString turns each missing key into "".
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONObject;

/**
 * The texts of device verification. The description is a format string for the masked phone.
 */
class CheckEntity {
    public final String title;
    public final String description;
    public final String commitText;
    public final String sendText;
    public final String hint;

    /**
     * json is the "check" object that LoginDialogEntity passes in. The fields are final, so the
     * texts are fixed once parsed.
     */
    CheckEntity(JSONObject json) {
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.commitText = json.optString("commit");
        this.sendText = json.optString("send");
        this.hint = json.optString("hint");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCommitText() {
        return commitText;
    }

    public String getSendText() {
        return sendText;
    }

    public String getHint() {
        return hint;
    }
}
