/*
 * Reads a login type's "title" and "type" from its configuration entry, with "" for a missing key.
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONObject;

/**
 * A login type of the login dialog: its title and its type (onekey, phone, password or test).
 */
class LoginTypeEntity {
    public String title;
    public String type;

    /**
     * Leaves title and type null.
     */
    LoginTypeEntity() {}

    LoginTypeEntity(JSONObject json) {
        this.title = json.optString("title");
        this.type = json.optString("type");
    }

    public String getTitle() {
        return title;
    }
}
