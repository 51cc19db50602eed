/*
 * The login dialog. It builds a tab for each configured login type and wires help and agreement,
 * sending an SMS code, forgotten password, and the app section when one is configured. switchTo is
 * the one place that shows a type's fields, refills the bottom layout, rebinds the commit click
 * for that type and hides the app section. LoginPresenter and ResetPasswordDialog call it to come
 * back to a type with the account filled in. showAppSection switches between the app section and
 * the bottom section, always showing exactly one.
 */
package com.mivaria.operate.account.dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The login dialog: the app section when the configuration has an app login, and the bottom
 * section with a tab for each login type.
 */
class LoginDialog extends BaseLoginDialog {
    public final AppLoginLauncher appLoginLauncher = AppLayoutInflater::openAppLogin;
    public final LoginDialogEntity entity;

    LoginDialog(Activity activity, LoginDialogEntity entity) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("thee_ope_account_login_dialog"))
                .width(Res.dimen("thee_dialog_width_304")));
        // Touches outside the dialog do not close it, so the login is left only through its own
        // controls.
        setCanceledOnTouchOutside(false);
        this.entity = entity;
    }

    @Override
    public void initView() {
        ViewGroup tabs = findViewById(Res.id("thee_ope_account_id_ll_types"));
        // Collects the tab titles in configuration order for fillAppLayout.
        ArrayList<String> names = new ArrayList<>();
        for (LoginTypeEntity type : entity.loginTypes) {
            names.add(type.getTitle());
            TextView tab = new TextView(getContext());
            tab.setText(type.getTitle());
            tab.setPadding(24, 12, 24, 12);
            // Each tab keeps its own type, and clicking it switches with no account to fill in.
            tab.setOnClickListener(v -> switchTo(type.type, null));
            tabs.addView(tab);
        }
        BottomLayoutHelper.bindHelpAndAgreement(this);
        setViewClickListener(Res.id("thee_ope_account_id_tv_app"), v -> showAppSection(true));
        setViewClickListener(Res.id("thee_ope_account_mobile_id_tv_send"), v -> sendCode());
        setViewClickListener(Res.id("thee_ope_account_psw_id_tv_forget"), v -> {
            // hide rather than dismiss keeps this dialog and its fields, so ResetPasswordDialog
            // can show it again. The phone passed on is the trimmed text of the password section's
            // account field.
            hide();
            new ForgetPasswordDialog(this, entity.pswLoginEntity, text("thee_ope_account_psw_id_edt_phone")).show();
        });
        // With no login types, no section is shown and no commit click is bound.
        if (!entity.loginTypes.isEmpty()) {
            switchTo(entity.loginTypes.get(0).type, null);
        }
        if (entity.appLoginEntity != null) {
            AppLayoutInflater.fillAppLayout(this, entity, names);
            AppLayoutInflater.bindHelpClick(this);
            AppLayoutInflater.bindAgreementCheck(this);
            AppLayoutInflater.bindAuthClick(this, entity);
            AppLayoutInflater.bindOtherLoginClick(this, result -> showAppSection(false));
        }
        // Must come after switchTo, which always hides the app section. The app section is shown
        // first only when the configuration has an app login.
        showAppSection(entity.appLoginEntity != null);
    }

    void showAppSection(boolean app) {
        setViewVisible(Res.id("thee_ope_account_id_ll_app"), app);
        setViewVisible(Res.id("thee_ope_account_id_ll_bottom"), !app);
    }

    /**
     * Shows the bottom section of the login type; a non-null account goes into the phone or
     * password type's account field.
     */
    void switchTo(String type, String account) {
        // Exactly one of the three sections shows for "phone", "password" or "test". Any other
        // type, such as "onekey", shows none of them.
        setViewVisible(Res.id("thee_ope_account_mobile_id_ll"), "phone".equals(type));
        setViewVisible(Res.id("thee_ope_account_psw_id_ll"), "password".equals(type));
        setViewVisible(Res.id("thee_ope_account_test_id_ll"), "test".equals(type));
        if (account != null) {
            // Every type other than "phone" writes to the password section's account field.
            String field = "phone".equals(type) ? "thee_ope_account_mobile_id_edt_phone" : "thee_ope_account_psw_id_edt_phone";
            ((EditText) findViewById(Res.id(field))).setText(account);
        }
        // Passes "" as the app login name when there is no app login.
        BottomLayoutHelper.fillLoginLayout(this, type, entity.protocol, entity.commit,
                entity.appLoginEntity == null ? "" : entity.appLoginName, entity.help);
        // Rebound on every switch, so the commit button always logs in with the type on screen.
        BottomLayoutHelper.bindCommitClick(this, entity, type);
        showAppSection(false);
    }

    private String text(String id) {
        // Trimmed, so leading and trailing spaces typed by the user are not sent.
        return ((EditText) findViewById(Res.id(id))).getText().toString().trim();
    }

    private void sendCode() {
        // Sends a "login" scene code with an empty code. A toast reports success only when the
        // request succeeded and its JSON has code 0. For example, a success whose JSON is
        // {"code":1,"message":"..."} toasts that message. A failed request toasts the request's
        // own message.
        LoginPresenter.getInstance().smsCode(text("thee_ope_account_mobile_id_edt_phone"), "send", "login", "", result -> {
            JSONObject json = result.success() ? result.data().json() : null;
            if (json != null && json.optInt("code") == 0) {
                ActivityExt.toast(Res.string("thee_ope_account_send_sms_success"));
            } else {
                ActivityExt.toast(json == null ? result.message() : json.optString("message"));
            }
        });
    }

    public interface AppLoginLauncher {
        void launch(Activity activity);
    }
}
