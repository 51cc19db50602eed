/*
 * Created from the login dialog once a "resetPwd" code has been verified. Commit sends the phone,
 * the token and the typed password. On success it shows a toast, switches the login dialog to
 * password login with the phone, shows the dialog and closes itself. On failure it only shows a
 * toast and stays open.
 */
package com.mivaria.operate.account.dialog;

import android.view.View;
import android.widget.EditText;

import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

/**
 * Second step of a password reset: sets the new password with the verified token, then returns to
 * the login dialog's password login with the phone filled in. Cancelling returns there too.
 */
class ResetPasswordDialog extends BaseLoginDialog {
    public final LoginDialog loginDialog;
    public final String phone;
    public final String token;

    ResetPasswordDialog(LoginDialog login, String phone, String token) {
        super(login.getOwnerActivity(), new AbsDialog.Builder()
                .layout(Res.layout("thee_ope_account_dialog_set_password"))
                .cancelable(true)
                .width(Res.dimen("thee_dialog_width_medium")));
        // The login dialog was hidden, so cancelling here, for example with back, brings it back.
        setOnCancelListener(d -> login.show());
        this.loginDialog = login;
        this.phone = phone;
        this.token = token;
    }

    @Override
    public void initView() {
        final EditText password = findViewById(Res.id("thee_ope_account_set_pwd_et_password"));
        setViewClickListener(Res.id("thee_ope_account_set_pwd_btn_commit"), new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // The password is sent as typed, untrimmed, unlike the fields LoginDialog reads.
                LoginPresenter.getInstance().resetPassword(phone, token, password.getText().toString(), result -> {
                    if (!result.success()) {
                        ActivityExt.toast(result.message());
                        return;
                    }
                    ActivityExt.toast(Res.string("thee_ope_account_set_pwd_success"));
                    // Switching before show makes the dialog reappear on password login rather
                    // than the app section.
                    loginDialog.switchTo("password", phone);
                    loginDialog.show();
                    // dismiss, not cancel, so the cancel listener does not show the login dialog a
                    // second time.
                    dismiss();
                });
            }
        });
    }
}
