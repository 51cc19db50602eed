/*
 * Gives the login dialogs setters by view id for text, visibility and click listeners, so the
 * subclasses avoid repeated findViewById casts.
 */
package com.mivaria.operate.account.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.support.app.AbsDialog;

/**
 * The login dialogs' base, with shorthands for their views.
 */
abstract class BaseLoginDialog extends AbsDialog {
    BaseLoginDialog(Context context, Builder builder) {
        super(context, builder);
    }

    /**
     * The view must be a TextView or the cast throws; textRes is a string resource id, not text.
     */
    public void setViewText(int id, int textRes) {
        ((TextView) findViewById(id)).setText(textRes);
    }

    public void setViewVisible(int id, boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden section takes no space in the layout.
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setViewClickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }
}
