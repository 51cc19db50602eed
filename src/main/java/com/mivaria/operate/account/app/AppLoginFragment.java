/*
 * Builds a route request with router "auth/login", the game id and this app's package. It sends
 * the request as the "data" extra of an ACTION_ROUTE intent aimed at the installed platform
 * package. The host activity starts the request, so this fragment's onActivityResult runs only
 * when that activity passes the result on. Success hands the code to LoginPresenter.appLogin;
 * every path ends by finishing the host activity.
 */
package com.mivaria.operate.account.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.impl.vending.action.VendingAppChecker;
import com.mivaria.operate.support.App;

/**
 * Asks the platform app to authorize the login, logs in with its answer ("auth_code"), and closes.
 * A refusal or a cancel closes at once, leaving the login dialog as it was.
 */
public class AppLoginFragment extends Fragment {
    private static final int REQUEST_AUTH = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the request is already out, so it is not sent a second time.
        if (savedInstanceState != null) {
            return;
        }
        String data = new DLLJson().put("router", "auth/login")
                .put("params", new DLLJson().put("game_id", ImplOpeProvider.singleton().game().id).put("pkg", App.packageName()).build())
                .toString();
        Intent intent = new Intent(ImplVendingAppAction.ACTION_ROUTE).setPackage(VendingAppChecker.installedPackage()).putExtra("data", data);
        getActivity().startActivityForResult(intent, REQUEST_AUTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String authCode = data == null ? null : data.getStringExtra("auth_code");
        // Another request code, a result other than RESULT_OK, or an empty or missing code closes
        // at once with nothing sent to the backend.
        if (requestCode != REQUEST_AUTH || resultCode != Activity.RESULT_OK || TextUtils.isEmpty(authCode)) {
            getActivity().finish();
            return;
        }
        // The host activity finishes whatever the login outcome; appLogin has already shown a
        // toast for a failure.
        LoginPresenter.getInstance().appLogin(getActivity(), authCode, result -> getActivity().finish());
    }
}
