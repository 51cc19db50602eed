/*
 * The entry point for games. init stores the options and context, gives the game activity to
 * DLLImplApk's provider and copies the game id into ImplOpeProvider. login hands the listener to
 * LoginPresenter.
 */
package com.mivaria.operate.api;

import android.app.Activity;

import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;

import org.json.JSONObject;

/**
 * What a game calls: init once with its activity and the options, then login.
 */
public final class TheeOperate {
    private TheeOperate() {}

    public static void init(Activity gameActivity, AlContext.Options options) {
        AlContext.init(gameActivity, options);
        DLLImplApk.singleton().getProvider().setGameActivity(gameActivity);
        // Every backend request reads this id through LoginPresenter's params.
        ImplOpeProvider.singleton().game().id = options.gameId;
    }

    public static AlContext.Options getOptions() {
        return AlContext.options();
    }

    /**
     * Shows the login dialog; the listener receives the logged-in user (uid, nick, ...).
     */
    public static void login(AlListener<JSONObject> listener) {
        // Needs init first, since the dialog opens on the stored game activity.
        LoginPresenter.getInstance().login(listener);
    }
}
