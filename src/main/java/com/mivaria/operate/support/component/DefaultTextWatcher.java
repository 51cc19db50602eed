/*
 * The three TextWatcher callbacks are left empty, so an anonymous subclass can override only the
 * one it uses, usually afterTextChanged, and skip the others.
 */
package com.mivaria.operate.support.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing, for subclasses to override only what they need.
 */
public class DefaultTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
