/*
 * Starts the SDK from onCreate and asks for a login. On success it prints the user and opens the
 * platform app's home route; on failure it prints the message. init must come before login,
 * because login reads the game id and game activity that init stores.
 */
package com.mivaria.example;

import android.app.Activity;
import android.os.Bundle;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.support.AlContext;

/**
 * The game's part of the README example: starts the SDK against the backend stand-in, asks for a
 * login, and once logged in opens the platform app's home route.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlContext.Options options = new AlContext.Options();
        // The backend address can be overridden with the "backend" system property, for example
        // -Dbackend=... on the JVM.
        options.baseUrl = System.getProperty("backend", "http://127.0.0.1:8731/");
        options.gameId = "42";
        // Derived from the base address, so a base ending in "/" gives base + "download".
        options.vendingDownloadUrl = options.baseUrl + "download";
        TheeOperate.init(this, options);
        TheeOperate.login(result -> {
            if (!result.success()) {
                System.out.println("Game: login failed: " + result.message());
                return;
            }
            System.out.println("Game: logged in as " + result.data().optString("nick") + " (uid " + result.data().optString("uid") + ")");
            new ImplVendingAppAction().setPath("example/home").setHome().launchVendingApp(this, true);
        });
    }
}
