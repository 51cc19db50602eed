/*
 * Tells whether the device looks like an emulator from its build strings.
 */
package com.mivaria.operate.impl.support;

import android.os.Build;

public final class DLLDevice {
    private DLLDevice() {}

    /**
     * True on an emulator, where the platform app can't open a second copy of the game.
     */
    public static boolean isEmulator() {
        // Any one match counts: a fingerprint starting with "generic", goldfish or ranchu
        // hardware, or a product name containing "sdk".
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }
}
