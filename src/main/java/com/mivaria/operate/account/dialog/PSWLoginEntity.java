/*
 * Adds the "phone_location" of the same configuration entry to the password login type, "" when
 * absent.
 */
package com.mivaria.operate.account.dialog;

import org.json.JSONObject;

/**
 * Password login, with the location shown beside the phone when resetting the password.
 */
class PSWLoginEntity extends LoginTypeEntity {
    public String phoneLocation;

    PSWLoginEntity(JSONObject json) {
        super(json);
        this.phoneLocation = json.optString("phone_location");
    }

    public String getPhoneLocation() {
        return phoneLocation;
    }
}
