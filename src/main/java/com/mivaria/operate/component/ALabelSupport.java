/*
 * Opens a label's link with an ACTION_VIEW intent.
 */
package com.mivaria.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the link of a tapped AlignTextView label.
 */
public final class ALabelSupport {
    private ALabelSupport() {}

    public static void open(Activity activity, String link) {
        // The link is given to Uri.parse as it stands.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
