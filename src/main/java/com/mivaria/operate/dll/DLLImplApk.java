/*
 * A singleton holding one Provider. TheeOperate.init sets its game activity and LoginPresenter
 * sets its uid on login. The login code reads the game activity to host its dialogs.
 */
package com.mivaria.operate.dll;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

import com.mivaria.operate.support.AlContext;

/**
 * Holds what the SDK knows of the game that embeds it.
 */
public final class DLLImplApk {
    private static final DLLImplApk INSTANCE = new DLLImplApk();
    private final Provider provider = new Provider();

    private DLLImplApk() {}

    public static DLLImplApk singleton() {
        return INSTANCE;
    }

    public Provider getProvider() {
        return provider;
    }

    public static class Provider {
        private Activity gameActivity;
        private String uid;

        public Activity gameActivity() {
            return gameActivity;
        }

        public void setGameActivity(Activity gameActivity) {
            this.gameActivity = gameActivity;
        }

        /**
         * The logged-in user's id, or null before a login.
         */
        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public boolean isPortrait() {
            // Reads AlContext's options, so it needs init first.
            return AlContext.options().isPortrait();
        }

        /**
         * True when the game's screen has a cutout (notch).
         */
        public boolean compatNotch() {
            // Display cutouts exist only from API 28. With no game activity the answer is false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || gameActivity == null) {
                return false;
            }
            // getRootWindowInsets is null while the view is not attached, which also gives false.
            WindowInsets insets = gameActivity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
    }
}
