/*
 * Keeps the last dialog it opened so that dismiss can close it. The listener receives AlResult.OK
 * whenever that dialog is dismissed, by this class or otherwise.
 */
package com.mivaria.operate.impl.message.multiapp;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;

/**
 * Opens MultiAppDescDialog on the game activity and tells the listener when it closes.
 */
class MultiAppWindowManager {
    private MultiAppDescDialog dialog;

    public void show(AlListener<Void> listener) {
        // Each show replaces the field, so dismiss reaches only the latest dialog.
        dialog = new MultiAppDescDialog();
        dialog.setOnDismissListener(d -> listener.onFinished(AlResult.OK));
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show or after the dialog has closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
