/*
 * Sends the user's uid and auth key to platform/code, then reports the reply's a_code to the
 * listener with the call's success and message kept.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.HttpClient;

/**
 * Asks the backend for a platform code (a_code) of the logged-in user, which the platform app
 * takes to sign the same user in.
 */
public final class ImplPlatformCodeProvider {
    private ImplPlatformCodeProvider() {}

    public static void request(AlListener<String> listener) {
        ImplOpeProvider.Profile profile = ImplOpeProvider.singleton().profile();
        // Before a login the auth key is null, and JSONObject.put with null removes the key, so
        // the request goes without auth_key.
        DLLJson params = new DLLJson().put("uid", ImplOpeProvider.singleton().user().uid).put("auth_key", profile == null ? null : profile.authKey());
        // On failure the listener gets null data. On success a missing a_code gives an empty
        // string.
        HttpClient.call("platform/code", params.build(), result -> listener.onFinished(
                new AlResult<>(result, result.success() ? result.data().optString("a_code") : null)));
    }
}
