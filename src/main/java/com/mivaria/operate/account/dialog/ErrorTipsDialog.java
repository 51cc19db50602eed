/*
 * Shows an error message with a close button and two choices, and reports the chosen one through
 * an AlListener. The positive label reads as a register option or an SMS option depending on
 * isRegister. Positive reports AlResult.OK and negative reports AlResult.BAD, each after
 * dismissing the dialog.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

/**
 * 错误提示对话框
 */
class ErrorTipsDialog extends BaseLoginDialog {

    public final String message;
    /**
     * Only picks the positive button's label; both buttons behave the same whatever its value.
     */
    public final boolean isRegister;
    public final AlListener<Void> listener;

    public ErrorTipsDialog(Activity activity, String message, boolean isRegister, AlListener<Void> listener) {
        super(activity, new AbsDialog.Builder()
                .cancelable(true)
                .layout(Res.layout("thee_ope_account_tips_dialog"))
                .width(Res.dimen("thee_dialog_width_304")));
        // The back key cancels the dialog, but outside taps do not.
        setCanceledOnTouchOutside(false);
        this.message = message;
        this.isRegister = isRegister;
        this.listener = listener;
    }

    @Override
    public void initView() {
        // The close button only dismisses; the listener is not notified on this path.
        findViewById(Res.id("thee_ope_account_error_tips_iv_close")).setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(Res.id("thee_ope_account_error_tips_tv_tips"))).setText(message);
        final TextView negative = findViewById(Res.id("thee_ope_account_error_tips_tv_negative"));
        final TextView positive = findViewById(Res.id("thee_ope_account_error_tips_tv_positive"));
        positive.setText(Res.getString(isRegister ? Res.string("thee_ope_account_error_tips_dialog_positive_register") : Res.string("thee_ope_account_error_tips_dialog_positive_sms")));

        negative.setOnClickListener(v -> onNegativeClick(v));
        positive.setOnClickListener(v -> onPositiveClick(v));
    }

    private void onNegativeClick(View view) {
        this.dismiss();
        // The listener runs after dismiss, so anything it opens appears once this dialog is gone.
        listener.onFinished(AlResult.BAD);
    }

    private void onPositiveClick(View view) {
        this.dismiss();
        listener.onFinished(AlResult.OK);
    }
}
