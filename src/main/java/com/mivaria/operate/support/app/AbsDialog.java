/*
 * The constructor sets the owner, drops the title and applies cancelable. onCreate sets the layout
 * and width, then calls initView. Subclasses bind views in initView because the views exist only
 * after setContentView.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog made from a layout: the builder gives the layout, whether it can be cancelled and the
 * width (a dimen), and initView binds the views once the layout is set.
 */
public abstract class AbsDialog extends Dialog {
    private final Builder builder;

    public AbsDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        // Only an Activity context becomes the owner; otherwise getOwnerActivity stays null.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // requestWindowFeature must run before content is set, so it is done here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(builder.layout);
        // A width of 0 means no dimen was given, and the window keeps its default width. Otherwise
        // the dimen becomes pixels; for example, 300dp at density 2 gives 600 px, while the height
        // wraps its content.
        if (builder.width != 0) {
            getWindow().setLayout(getContext().getResources().getDimensionPixelSize(builder.width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Runs after setContentView, so findViewById works inside initView.
        initView();
    }

    public abstract void initView();

    public static class Builder {
        private int layout;
        /**
         * Defaults to false, so a dialog is not cancellable unless the builder says so.
         */
        private boolean cancelable;
        private int width;

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }
    }
}
