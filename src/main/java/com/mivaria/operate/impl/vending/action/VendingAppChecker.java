/*
 * Finds the platform app by asking the package manager which activities take ACTION_ROUTE, and
 * compares that app's versionCode with the configured minimum.
 */
package com.mivaria.operate.impl.vending.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mivaria.operate.support.AlContext;

import java.util.List;

/**
 * Finds the installed platform app: the app that takes ImplVendingAppAction.ACTION_ROUTE.
 */
public final class VendingAppChecker {
    private VendingAppChecker() {}

    /**
     * True when the installed platform app is at least AlContext.options().vendingMinVersion.
     */
    public static boolean isVersionSupported() {
        String pkg = installedPackage();
        try {
            // No app gives false before any lookup. versionCode 120 against a minimum of 120
            // passes, while 119 fails. If the package disappears between the two lookups,
            // NameNotFoundException also gives false.
            return pkg != null && AlContext.context().getPackageManager().getPackageInfo(pkg, 0).versionCode >= AlContext.options().vendingMinVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The installed platform app's package, or null.
     */
    public static String installedPackage() {
        List<ResolveInfo> apps = AlContext.context().getPackageManager().queryIntentActivities(new Intent(ImplVendingAppAction.ACTION_ROUTE), 0);
        // When several apps take the action, the first one the package manager returns wins.
        return apps.isEmpty() ? null : apps.get(0).activityInfo.packageName;
    }
}
