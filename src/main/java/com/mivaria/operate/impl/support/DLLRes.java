/*
 * Adds a drawable lookup and a dp-to-pixel conversion to Res, both using the application context's
 * resources.
 */
package com.mivaria.operate.impl.support;

import android.graphics.drawable.Drawable;

import com.mivaria.operate.support.Res;

/**
 * Res, with drawables and dp sizes.
 */
public class DLLRes extends Res {
    public static Drawable getDrawable(int resId) {
        return resources().getDrawable(resId, null);
    }

    public static int dip2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * resources().getDisplayMetrics().density);
    }
}
