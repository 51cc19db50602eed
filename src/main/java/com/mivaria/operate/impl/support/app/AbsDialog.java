/*
 * Subclasses bind their views in two steps, initDialog then initViews. Both run from the base
 * dialog's onCreate after the layout is set, so findViewById already works.
 */
package com.mivaria.operate.impl.support.app;

import android.content.Context;
import android.widget.TextView;

/**
 * The SDK's AbsDialog, with its set-up split into initDialog and initViews.
 */
public abstract class AbsDialog extends com.mivaria.operate.support.app.AbsDialog {
    public AbsDialog(Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    public void initView() {
        initDialog();
        initViews();
    }

    public abstract void initDialog();

    public abstract void initViews();

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when the
     * id is not in the layout.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
