/*
 * Builds the backend's "help" page address with the game id and the login flag as query
 * parameters, and hands it to whatever activity handles ACTION_VIEW for it. One shared instance
 * serves every caller, and openService only forwards to open.
 */
package com.mivaria.operate.extension.ics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.AlContext;

/**
 * Opens the backend's customer service page for this game.
 */
public final class CustomerProvider {
    private static final CustomerProvider INSTANCE = new CustomerProvider();

    private CustomerProvider() {}

    public static CustomerProvider getInstance() {
        return INSTANCE;
    }

    /**
     * fromLogin tells the page that the user is not logged in yet.
     */
    public void open(Activity activity, boolean fromLogin) {
        // "help" is appended straight to baseUrl, so baseUrl must end in "/". With fromLogin true,
        // the query carries game_id and from_login=true.
        Uri page = Uri.parse(AlContext.options().baseUrl + "help").buildUpon()
                .appendQueryParameter("game_id", ImplOpeProvider.singleton().game().id)
                .appendQueryParameter("from_login", String.valueOf(fromLogin))
                .build();
        // If no installed app handles ACTION_VIEW for this address, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    public void openService(Activity activity, boolean fromLogin) {
        open(activity, fromLogin);
    }
}
