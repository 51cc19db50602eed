/*
 * Wraps the platform progress dialog with a one-call way to show a message from a resource id and
 * get the shown dialog back.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.content.Context;

import com.mivaria.operate.support.Res;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog show(Activity activity, int messageRes) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(Res.getString(messageRes));
        // Back or an outside touch can't close it, so the caller must keep the returned dialog and
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
