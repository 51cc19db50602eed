/*
 * Dialog over the game activity with a fixed layout and width, offering cancel and confirm
 * buttons; confirm installs and launches an app from a path read from string resources, then
 * closes the dialog.
 */
package com.mivaria.operate.impl.message.multiapp;

import android.view.View;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.AbsDialog;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.support.Res;

class MultiAppDescDialog extends AbsDialog {
    public MultiAppDescDialog() {
        super(
                DLLImplApk.singleton().getProvider().gameActivity(),
                new Builder()
                    .layout(Res.layout("thee_ope_impl_window_multi_app_desc_layout"))
                    .cancelable(true)
                    .width(Res.dimen("thee_ope_impl_dialog_width_multi_app_desc_width"))
        );
    }

    @Override
    public void initDialog() {
        // Touches outside the window leave it open; the two buttons are what close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void initViews() {
        findViewById(Res.id("thee_ope_impl_multi_app_desc_tv_cancel")).setOnClickListener(view -> onCancel(view));
        findViewById(Res.id("thee_ope_impl_multi_app_desc_tv_confirm")).setOnClickListener(view -> {
            // Install and launch is requested first and the dialog is dismissed afterwards, so it
            // stays open while that call runs.
            ImplVendingAppAction.installAppAndLaunch(DLLRes.getString(Res.string("thee_ope_impl_vending_app_multi_app_desc_from_path")));
            dismiss();
        });
    }

    private void onCancel(View view) {
        dismiss();
    }
}
