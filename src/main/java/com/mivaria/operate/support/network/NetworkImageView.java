/*
 * Only the two-argument constructor is added, which is the one layout inflation calls, so the view
 * can be declared in XML.
 */
package com.mivaria.operate.support.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that NetworkImageLoader fills from an address.
 */
public class NetworkImageView extends ImageView {
    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
