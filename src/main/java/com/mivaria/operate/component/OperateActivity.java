package com.mivaria.operate.component;

import com.mivaria.operate.support.app.AbsActivity;

/**
 * The SDK's own activity, declared in its manifest, showing the fragment it is started with.
 */
public class OperateActivity extends AbsActivity {
}
