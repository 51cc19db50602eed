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

    public static void a(AlListener<String> listener) {
        ImplOpeProvider.Profile profile = ImplOpeProvider.d().f();
        DLLJson params = new DLLJson().a("uid", ImplOpeProvider.d().h().a).a("auth_key", profile == null ? null : profile.b());
        HttpClient.call("platform/code", params.a(), result -> listener.onFinished(
                new AlResult<>(result, result.success() ? result.data().optString("a_code") : null)));
    }
}
