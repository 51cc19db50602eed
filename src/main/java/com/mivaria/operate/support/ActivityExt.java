/*
 * Shows short toasts with the application context, so they need no activity. The int overload
 * resolves the string resource first.
 */
package com.mivaria.operate.support;

import android.widget.Toast;

public final class ActivityExt {
    private ActivityExt() {}

    public static void toast(String text) {
        Toast.makeText(AlContext.context(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        toast(Res.getString(resId));
    }
}
