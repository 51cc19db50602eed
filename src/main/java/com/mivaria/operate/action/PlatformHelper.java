/*
 * Tells whether the platform app can take the SDK's routes.
 */
package com.mivaria.operate.action;

import com.mivaria.operate.impl.vending.action.VendingAppChecker;
import com.mivaria.operate.support.AlChecker;

public final class PlatformHelper {
    private PlatformHelper() {}

    /**
     * True when the platform app is installed and takes the SDK's routes; with checkVersion, only
     * when its version is high enough too.
     */
    public static boolean isSupported(boolean checkVersion) {
        // The version is checked only when the app is installed and checkVersion is true;
        // checkVersion false checks installation alone.
        return AlChecker.isVendingAppInstalled() && (!checkVersion || VendingAppChecker.isVersionSupported());
    }
}
