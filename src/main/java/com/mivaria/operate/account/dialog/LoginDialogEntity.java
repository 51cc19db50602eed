/*
 * Parses the login configuration. Each "login_types" entry becomes a LoginTypeEntity, and a
 * "password" entry becomes a PSWLoginEntity that is also kept in pswLoginEntity. appLoginEntity is
 * null when "app_login" is absent, and LoginDialog uses that null to leave out the app section.
 * Missing strings become "".
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The login dialog's configuration, as the backend serves it.
 */
class LoginDialogEntity {
    public final ArrayList<LoginTypeEntity> loginTypes = new ArrayList<>();
    /**
     * Not final because the loop assigns it; it stays null when no type is "password".
     */
    public PSWLoginEntity pswLoginEntity;
    public final APPLoginEntity appLoginEntity;
    public final CheckEntity checkEntity;
    public final String protocolUrl;
    public final String protocol;
    public final String commit;
    public final String appLoginName;
    public final String help;

    LoginDialogEntity(JSONObject json) {
        JSONArray types = json.optJSONArray("login_types");
        // A missing "login_types" array leaves the list empty.
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            // If there are several password entries, all go into the list, but pswLoginEntity
            // keeps the last one.
            if ("password".equals(type.optString("type"))) {
                pswLoginEntity = new PSWLoginEntity(type);
                loginTypes.add(pswLoginEntity);
            } else {
                loginTypes.add(new LoginTypeEntity(type));
            }
        }
        JSONObject app = json.optJSONObject("app_login");
        appLoginEntity = app == null ? null : new APPLoginEntity(app);
        checkEntity = new CheckEntity(json.optJSONObject("check"));
        protocolUrl = json.optString("protocol_url");
        protocol = json.optString("protocol");
        commit = json.optString("commit");
        appLoginName = json.optString("app_login_name");
        help = json.optString("help");
    }

    public APPLoginEntity getAppLoginEntity() {
        return appLoginEntity;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public CheckEntity getCheckEntity() {
        return checkEntity;
    }
}
