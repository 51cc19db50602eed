/*
 * Small checks: whether the platform app is installed, whether any activity takes an intent, and
 * whether an activity can still show UI.
 */
package com.mivaria.operate.support;

import android.app.Activity;
import android.content.Intent;

import com.mivaria.operate.impl.vending.action.VendingAppChecker;

public final class AlChecker {
    private AlChecker() {}

    public static boolean isVendingAppInstalled() {
        return VendingAppChecker.installedPackage() != null;
    }

    public static boolean isIntentSupported(Intent intent) {
        // Asks the package manager with no flags, so an empty list means no activity can be
        // started for the intent.
        return !AlContext.context().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isActivityValid(Activity activity) {
        // False for null, for an activity that is finishing, and for one already destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
