/*
 * Shows a short toast of a string resource through ActivityExt.toast.
 */
package com.mivaria.operate.impl.support;

import com.mivaria.operate.support.ActivityExt;

public final class DLLToast {
    private DLLToast() {}

    public static void show(int stringRes) {
        ActivityExt.toast(stringRes);
    }
}
